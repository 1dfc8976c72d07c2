/*
 * Replaces outside code that cannot be had: beldetia.formats.MolImporter. Reads molecules record
 * by record from a file or stream: SMILES (one per line, the first token; the rest is the name)
 * or MOL/SDF (V2000/V3000, with the SD data fields as properties), the format found from the first
 * lines. Keeps the file order of atoms. Parsing is handed on to CDK (SmilesParser, MDLV2000Reader,
 * MDLV3000Reader) and the result to CdkBridge.fill; SMARTS strings for SubstructureSearch are
 * checked with CDK's SMARTS parser.
 */
package beldetia.formats;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.CdkBridge;
import beldetia.struc.Molecule;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.io.ISimpleChemObjectReader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.smarts.SmartsPattern;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter {
    /** Property under which importMol(s, "smarts") keeps the SMARTS text of a query. */
    public static final String SMARTS_PROPERTY = "smarts";

    private final String fileName;
    private BufferedReader in;
    private boolean molfiles;

    public MolImporter(String fileName) throws MolFormatException {
        this.fileName = fileName;
        try {
            open(new FileInputStream(fileName));
        } catch (IOException e) {
            throw new MolFormatException("Cannot read " + fileName + ": " + e.getMessage());
        }
    }

    public MolImporter(InputStream in) throws MolFormatException {
        fileName = null;
        try {
            open(in);
        } catch (IOException e) {
            throw new MolFormatException(e.getMessage());
        }
    }

    private void open(InputStream is) throws IOException {
        in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        in.mark(1 << 16);
        List<String> head = new ArrayList<>();
        for (String l; head.size() < 5 && (l = in.readLine()) != null; ) {
            head.add(l);
        }
        in.reset();
        molfiles = looksLikeMolfile(head);
    }

    private static boolean looksLikeMolfile(List<String> lines) {
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            if (l.startsWith("M  END") || l.startsWith("$$$$") || i == 3 && (l.contains("V2000") || l.contains("V3000"))) {
                return true;
            }
        }
        return false;
    }

    /** A molecule read from SMILES or molfile text, the format found from the text. */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, null);
    }

    /**
     * A molecule read from text in the given format ("smiles", "cxsmiles", "mol", "sdf", "smarts";
     * null for any of the first four). A SMARTS query is kept as the property SMARTS_PROPERTY of
     * an empty molecule.
     */
    public static Molecule importMol(String s, String fmt) throws MolFormatException {
        String f = fmt == null ? "" : fmt.split(":", 2)[0].trim().toLowerCase(Locale.ROOT);
        if (f.equals("smarts")) {
            try {
                SmartsPattern.create(s);
            } catch (IllegalArgumentException e) {
                throw new MolFormatException("Bad SMARTS " + s + ": " + e.getMessage());
            }
            Molecule m = new Molecule();
            m.setProperty(SMARTS_PROPERTY, s);
            return m;
        }
        Molecule m = new Molecule();
        if (f.equals("mol") || f.equals("sdf") || f.isEmpty() && looksLikeMolfile(List.of(s.split("\r?\n")))) {
            readRecord(s.split("\r?\n"), m);
        } else if (f.isEmpty() || f.equals("smiles") || f.equals("smi") || f.equals("cxsmiles")) {
            readSmiles(s.trim(), m);
        } else {
            throw new MolFormatException("Unknown input format: " + fmt);
        }
        return m;
    }

    /** The next molecule, or null at the end. */
    public Molecule read() throws MolFormatException, IOException {
        Molecule m = new Molecule();
        return read(m) ? m : null;
    }

    /** Refills m (atoms, bonds, S-groups and properties cleared) with the next molecule; false at the end. */
    public boolean read(Molecule m) throws MolFormatException, IOException {
        m.removeAll();
        m.properties().clear();
        m.setDim(0);
        m.setAbsStereo(false);
        if (!molfiles) {
            for (String l; (l = in.readLine()) != null; ) {
                if (!l.trim().isEmpty()) {
                    readSmiles(l.trim(), m);
                    return true;
                }
            }
            return false;
        }
        List<String> rec = nextRecord();
        if (rec == null) {
            return false;
        }
        readRecord(rec.toArray(new String[0]), m);
        return true;
    }

    /** Lines of the next SD record without its "$$$$", or null at the end. */
    private List<String> nextRecord() throws IOException {
        List<String> rec = new ArrayList<>();
        boolean content = false;
        for (String l; (l = in.readLine()) != null; ) {
            if (l.startsWith("$$$$")) {
                if (content) {
                    return rec;
                }
                rec.clear();
                continue;
            }
            rec.add(l);
            content |= !l.trim().isEmpty();
        }
        return content ? rec : null;
    }

    private static void readSmiles(String line, Molecule m) throws MolFormatException {
        try {
            IAtomContainer c = new SmilesParser(CdkBridge.BUILDER).parseSmiles(line);
            CdkBridge.fill(m, c, "smiles");
            for (Object se : c.stereoElements()) {
                if (se instanceof ITetrahedralChirality) {
                    m.setAbsStereo(true);       // SMILES stereo is absolute
                }
            }
        } catch (CDKException e) {
            throw new MolFormatException("Bad SMILES " + line + ": " + e.getMessage());
        }
    }

    /** A molfile record and its SD data fields. */
    private static void readRecord(String[] lines, Molecule m) throws MolFormatException {
        int end = 0;
        while (end < lines.length && !lines[end].startsWith("M  END")) {
            end++;
        }
        if (end == lines.length || end < 3) {
            throw new MolFormatException("No molfile: missing counts line or M  END");
        }
        String block = String.join("\n", java.util.Arrays.copyOf(lines, end + 1)) + "\n";
        String counts = lines[3];
        try (ISimpleChemObjectReader r = counts.contains("V3000")
                ? new MDLV3000Reader(new StringReader(block)) : new MDLV2000Reader(new StringReader(block))) {
            IAtomContainer c = r.read(CdkBridge.BUILDER.newAtomContainer());
            boolean sd = false;
            for (int i = end + 1; i < lines.length; i++) {
                String l = lines[i];
                int lt = l.indexOf('<'), gt = l.indexOf('>', lt + 1);
                if (l.startsWith(">") && lt > 0 && gt > lt) {
                    StringBuilder v = new StringBuilder();
                    while (i + 1 < lines.length && !lines[i + 1].isEmpty()) {
                        v.append(v.length() > 0 ? "\n" : "").append(lines[++i]);
                    }
                    m.setProperty(l.substring(lt + 1, gt), v.toString());
                    sd = true;
                }
            }
            CdkBridge.fill(m, c, sd ? "sdf" : "mol");
            for (int i = 0; m.getDim() == 0 && !counts.contains("V3000") && i < m.getAtomCount(); i++) {
                // without coordinates the parity column is the stereo; CDK's reader orders the
                // neighbours by bond rather than by atom number there and can invert it
                String p = lines[4 + i].length() >= 42 ? lines[4 + i].substring(39, 42).trim() : "";
                m.setParity(i, p.isEmpty() ? 0 : Integer.parseInt(p) & 3);
            }
            m.setAbsStereo(counts.length() >= 15 && counts.substring(12, 15).trim().equals("1"));
        } catch (CDKException | IOException | RuntimeException e) {
            throw new MolFormatException("Bad molfile: " + e.getMessage());
        }
    }

    /** True for file input. */
    public boolean isRewindable() {
        return fileName != null;
    }

    /** Positions the importer so that the next read returns record n (0-based); files only. */
    public void seekRecord(int n, MProgressMonitor pm) throws IOException {
        if (fileName == null) {
            throw new IOException("The input stream cannot be rewound");
        }
        in.close();
        open(new FileInputStream(fileName));
        for (int i = 0; i < n; i++) {
            if (molfiles) {
                nextRecord();
            } else {
                String l;
                while ((l = in.readLine()) != null && l.trim().isEmpty()) {
                    // skips empty lines
                }
            }
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
