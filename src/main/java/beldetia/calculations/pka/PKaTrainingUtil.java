/*
 * Reads and writes PKaTrainingResult parameters as a zip archive with one entry per type and
 * sigma, each holding tab-separated name and value lines. Saving builds entry paths of the form
 * name/TYPEpKa.dat/sigma.dat, passing from saveCorrectionData through saveParametersOfAResult and
 * saveParametersOfAType to saveParameters. loadCorrectionData parses those paths back. The
 * stream-based methods wrap the caller's stream so that closing the zip or reader layers leaves it
 * open, while the File and location variants open and close their own file streams.
 */
package beldetia.calculations.pka;

import beldetia.calculations.pka.PKaTrainingResult.PKaType;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class PKaTrainingUtil {

    private PKaTrainingUtil() {
    }

    public static PKaTrainingResult loadCorrectionData(File file) throws FileNotFoundException, IOException {
        InputStream stream = new FileInputStream(file);
        PKaTrainingResult result = loadCorrectionData(stream);
        stream.close();
        return result;
    }

    public static PKaTrainingResult loadCorrectionData(InputStream stream) throws IOException {
        // The no-op close lets the finally block close the reader and zip layers without closing
        // the caller's stream.
        stream = new FilterInputStream(stream) {
            @Override
            public void close() throws IOException {
                // keeps the caller's stream open
            }
        };
        PKaTrainingResult result = null;
        ZipInputStream in = null;
        BufferedReader r = null;
        try {
            in = new ZipInputStream(stream);
            r = new BufferedReader(new InputStreamReader(in));
            ZipEntry current;
            while ((current = in.getNextEntry()) != null) {
                // Splits on backslash, slash or '|' so that either platform separator parses; for
                // example, result/OHAcpKa.dat/3.dat gives type OHAc and sigma 3.
                String[] fileNameTokens = current.getName().split("[\\\\|/]");
                // The result is named after the first token of the first entry, so an archive with
                // no entries returns null.
                if (result == null) {
                    result = new PKaTrainingResult(fileNameTokens[0]);
                }
                String typeName = fileNameTokens[1].substring(0, fileNameTokens[1].indexOf("pKa"));
                PKaType type = PKaType.valueOf(typeName);
                int sigma = Integer.parseInt(fileNameTokens[2].substring(0, fileNameTokens[2].lastIndexOf('.')));
                String line = null;
                // The zip stream ends its data at each entry boundary, so readLine returns null
                // after the current entry's lines; the text is decoded with the platform default
                // charset.
                while ((line = r.readLine()) != null) {
                    String[] vals = line.split("\t");
                    result.addParameter(type, sigma, vals[0], Double.parseDouble(vals[1]));
                }
            }
        } catch (NumberFormatException e) {
            System.err.println("Cannot load data");
            return null;
        } finally {
            close(r);
        }
        return result;
    }

    public static boolean saveCorrectionData(PKaTrainingResult parameters, OutputStream stream) throws IOException {
        // Closing only flushes, so out.close() below finishes the archive without closing the
        // caller's stream.
        stream = new FilterOutputStream(stream) {
            @Override
            public void close() throws IOException {
                flush();
            }
        };
        ZipOutputStream out = new ZipOutputStream(stream);
        // False means at least one entry failed to write; an IOException from finishing the
        // archive still propagates.
        boolean flag = saveParametersOfAResult(out, parameters);
        stream.flush();
        out.close();
        return flag;
    }

    public static boolean saveCorrectionData(PKaTrainingResult parameters, String location) throws IOException {
        // A null location saves under the dot-file directory calculations/training/, and the file
        // is named after the result plus .pkadata.
        File dir = location == null ? DotfileUtil.getDotFile("calculations/training/") : new File(location);
        String filePath = dir.getAbsolutePath() + File.separator + parameters.getName() + ".pkadata";
        OutputStream stream = new FileOutputStream(filePath);
        boolean flag = saveCorrectionData(parameters, stream);
        stream.close();
        return flag;
    }

    private static boolean saveParametersOfAResult(ZipOutputStream out, PKaTrainingResult parameters) {
        boolean flag = true;
        // Every type is visited, and &= keeps going after a failure; types without parameters add
        // no entries.
        for (PKaType type : PKaType.values()) {
            String dir = parameters.getName() + File.separator + type + parameters.TYPE_SUFFIX;
            flag &= saveParametersOfAType(out, dir, parameters.getParametersOf(type));
        }
        return flag;
    }

    private static boolean saveParametersOfAType(ZipOutputStream out, String dir, Map<Integer, Map<String, Double>> sigmaMap) {
        boolean flag = true;
        if (sigmaMap != null) {
            for (Entry<Integer, Map<String, Double>> e : sigmaMap.entrySet()) {
                String fileName = e.getKey() + ".dat";
                Map<String, Double> nameValuePairs = e.getValue();
                flag &= saveParameters(out, dir, fileName, nameValuePairs);
            }
        }
        return flag;
    }

    private static boolean saveParameters(ZipOutputStream out, String dir, String name, Map<String, Double> paramMap) {
        boolean flag = true;
        if (paramMap != null) {
            try {
                out.putNextEntry(new ZipEntry(dir + File.separator + name));
                for (Entry<String, Double> e : paramMap.entrySet()) {
                    // Each value is written with Double's string form and encoded in the platform
                    // default charset, which is what the loader's parseDouble and default reader
                    // expect.
                    out.write((e.getKey() + "\t" + e.getValue() + "\n").getBytes());
                }
                out.closeEntry();
            } catch (IOException e) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Returns false for null as well as for a failed close.
     */
    private static boolean close(Closeable out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                return false;
            }
            return true;
        }
        return false;
    }

}
