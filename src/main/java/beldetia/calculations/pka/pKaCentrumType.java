/*
 * Sorts the ionizable atoms of a molecule into labelled acid and base centers. calcpKaCenters runs
 * IntrinsicIonization on mol to fill per-atom basic and acidic type tables. It sizes two parallel
 * arrays in a counting pass, then walks the atoms in index order and hands each detected center to
 * a setter chosen by element or by acid carrier. Each setter turns the numeric type codes into a
 * label from the static string tables and writes it to the slot given by centerNo. mol must be set
 * before calcpKaCenters runs, and centerType, centerIndex and getCenterCount are meaningful only
 * after it.
 */
package beldetia.calculations.pka;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Stores the indentified pKa centers and its types/subtypes of a molecule.
 *
 */
class pKaCentrumType {

    // OH - - O ACID  (and protonated bazic centers) ionization centers(AH=0)

    static final String[] PKACENTERS_OH_ACID = {
        "OH-ACID,ROH", //                                            //pka=18
        "OH-ACID,PHENOL,HETERO RING", //                             //pka=11
        "OH-ACID,PHENOL", //                                         //pka=10
        "OH-ACID,BENZOIC ACID,HETERO RING", //                       //pka=4.75
        "OH-ACID,BENZOIC ACID", //  for exampel, aspirine //          //pka=4.5
        "OH-ACID,AR-S(=O)(OH)", //                                   //pka=2.6
        "OH-ACID,AR-P(=O)(OH)", //                                   //pka=2.5 (7.5 for pyridine)
        "OH-ACID,AR-C(=S)(OH)", //                                   //pka=2.4 (7.3 for pyridine
        "OH-ACID,Ar_S(=O)(=O)OH", //                                 //pka=0.7
        "OH-ACID,PHENYL-VINIL ALCOHOL", //                           //pka=8.6
        "OH-ACID,ALIPHATIC CARBOXYLIC ACID", // R>1              //pka=4.7
        "OH-ACID,ALIPHATIC SULPHINIC AICD , R_S(=O)OH", //                           //pka=4.7
        "OH-ACID,ALIPHATIC DIPHOSPHONIC AICD ESTER", //                              //pka=4.7
        "OH-ACID,ALIPHATIC PHOSPHINIC AICD , R_P(=O)OH", //                          //pka=4.0
        "OH-ACID,ALIPHATIC THIOCARBOXILIC AICD , R_C(=S)OH", //   pka=3.1
        "OH-ACID,ALIPHATIC SULPHONIC AICD , R_S(=O)(=O)OH", //      pka=-1.7

        // calculated in hittable by atom pkal
        "OH-ACID,ALIPHATI VINIL ALCOHOL, in-DELOCABLE RING", //                      //pka=5
        "OH-ACID,ALIPHATIC VINIL ALCOHOL, in-RING", //                               //pka=6
        "OH-ACID,ALIPHATIC VINIL ALCOHOL", //                                        //pka=11
        "OH-ACID,AROMATIC PEROXIDE, AR-OOH", //                                      //pka=3
        "OH-ACID,ALIPHATIC PEROXIDE, R-OOH", //                                      //pka=5
        "OH-ACID,a-VINIL CARBOXYLIC ACID, X=Y-COOH", //                              //pka=4

        "OH-ACID,AROMATIC di-ARSENIC ACID, Ar_As(=O)(OH)2", //                       //pka=2.5, +pka=6.5
        "OH-ACID,ALIPHATIC di-ARSENIC ACID, R_As(=O)(OH)2", //                       //pka=2.5, +pka=7.8
        "OH-ACID,AROMATIC ARSENIC ACID, Ar(R)As(=O)(OH)", //                         //pka=4  ??
        "OH-ACID,ALIPHATIC ARSENIC ACID, (R2)As(=O)(OH)", //   pka=6.5   ??

        "OH-ACID,NITRONIC ACID,HNO3",
        "OH-ACID,NITRONIC ACID,HNO2", //                                            //pka=3.15

        "OH-ACID,ALIPHATIC HYDROXAMIC ACID,RCONHOH",
        "OH-ACID,AROMATIC HYDROXAMIC ACID,AR_NH(OH)COR",            //  pka=9.5
        "OH-ACID,GLYOXIM,R=N-OH",
        "OH-ACID,WATER,H2O", //                                                             pka=15.7
        "OH-ACID,CARBON ACID,H2CO3", //                                                      pka=10.25,
        "OH-ACID,AROMATIC BORIC ACID,ArB(OH)2", //                                               pka=10.25,
        "OH-ACID, BORIC ACID,H2BO3", //                                                               pka=9.25,

        "OH-ACID, AROMATIC SULPHONIC ACID,Ar-S(=X)(=O)-OH",
        "OH-ACID, AROMATIC HALO ACID,Ar_Hal(=O)OH",
        "OH-ACID, ALIPHATIC HALO ACID,R_Hal(=O)OH",
        "OH-ACID, PROTONATED AROMATIC NITROACID (I),Ar_N(+)(=S)(OH)",
        "OH-ACID, PROTONATED AROMATIC NITROACID (II) ,Ar_N(+)(=O)(OH)",
        "OH-ACID, PROTONATED ALIPHATIC NITROACID,R-N(+)(=O)(OH)",

        "OH-ACID,  NITRONIC ACID ,R=N(=O)OH ",
        "OH-ACID,OXIM,Ar-=N-OH" };

    // O BASIC ionization centers
    static final String PKACENTERS_O_BASIC[] = {

           "O-BASIC,PYRIDINE N-OXIDE",                //id = 0, pka=0.8
           "O-BASIC,H2O",                             //id = 1, pka=1.0
           "O-BASIC,ROH",                             //id = 2, for example. alcohols, pka=2.0
           "O-BASIC,PHENYL-OH",                       //id = 3, pka=1.0
           "O-BASIC,R1-O-R2",                         //id = 4, pka=1.5
           "O-BASIC,PHENYL-O-PHENYL",                 //id = 5, pka=1
           "O-BASIC,ESTER",                           //id = 6, pka=1.7

           "O-BASIC,R-N=O",                           //id = 7,  pka=1.0
           "O-BASIC,PHENYL-N-N=O",                    //id = 8,  pka=2.0
           "O-BASIC,PHENYL-N=O",                      //id = 9,  pka=2.0
           "O-BASIC,R-NO2",                           //id = 10, pka=1.0
           "O-BASIC,PHENYL-NO2",                      //id = 11, pka=0.0
           "O-BASIC,R-C=O(+H),alpha deloc.",          //id = 12, pka=1.7
           "O-BASIC,R-C=O(+H)",                       //id = 13, for example. ketons, pka=2.0
           "O-BASIC,R-COOH",                          //id = 14, for example. carboxyl, pka=2.7
           "O-BASIC,H-bonded keto",
           "O-BASIC,R-NHC=O(+H)NH",
           "O-BASIC,Ph-NHC=O(+H)NH",
           "O-BASIC,Ph-NHC=O(+H)",
           "O-BASIC,R-NHC=O(+H)",
           "O-BASIC,R-NHC=O(+H) in semi aromatic ring"

        };

    // NH BAZIC (neutral) ionization centers
    // 
    static final String PKACENTERS_N_BASIC[] = {
        "N-BASIC,IMIDAZOLE",                              //pka=7.1
        "N-BASIC,PYRROLE",                                //pka=0.4
        "N-BASIC,COVALENT-HYDRATION TYPE PYRIDINE",       //pka=11.6
        "N-BASIC,QUINOLINE TYPE PYRIDINE",                //pka=4.85
        "N-BASIC,PYRIDINE",                               //pka=5.6
        "N-BASIC,ACCRIDINE TYPE PYRIDINE",                //pka=4
        "N-BASIC,ANILINE,ARNH2",                          //pka=9.4 [!]
        "N-BASIC,ANILINE,ARNHR",                          //pka=8.4 [!]
        "N-BASIC,ANILINE,ARNR2",                          //pka=6.3 [!]
        "N-BASIC, ArNCOR",                                //pka=6.5
        "N-BASIC,RCONHR",                                 //pka=6.2
        "N-BASIC,Guanidine",                              //pka=12.4
        "N-BASIC,Ar-Guanidine",                           //pka=10
        "N-BASIC,hetero-Ar-Guanidine",                    //pka=8
        "N-BASIC,Amidine",
        "N-BASIC,Ar-amidine, Ar-N=CNR",                   //pka=9.2
        "N-BASIC,Ar-amidine, Ar-N=CNR,N is in deloc. ring",//pka=7
        "N-BASIC,Ar-amidine,hetero_Ar-N=-NR",             //pka=7
        "N-BASIC,amidine,RN=-NHCOR",                      //pka=5.8
        "N-BASIC,PRIMER ALIPHATIC AMINE",                 // pka=10.75 
        "N-BASIC,SECUNDER ALIPHATIC AMINE",               // pka=11.3  
        "N-BASIC,TERTIER ALIPHATIC AMINE",                // pka=9.7  
        "N-BASIC,R=NH",                                   //pka=11.8 for exampel RC=NH-OH 
          
        "N-BASIC,PRIMER ALIPHATIC,AMIDINE TYPE",         // basic decresed by alfa electron with draw effect 
        "N-BASIC,SECUNDER ALIPHATIC,AMIDINE TYPE",       // basic decresed by alfa electron with draw effect    
        "N-BASIC,TERTIER ALIPHATIC,AMIDINE TYPE",        // basic decresed by alfa electron with draw effect     
        "N-BASIC,R=N-X",                                 //pka=?, X is electron attracting group 
        "N-BASIC, Ar-N=-=R",                             //pka=?, hetero aromatic ring
        "N-BASIC, Ar-N=-R",                              //pka=?, aromatic ring
        "N-BASIC,amidine,R-N=-NH-C(=O)",                 //pka=5, not hetrociclic ring
        "N-BASIC,amidine in deloc.ring,R-N=-NH-C(=O)"    //pka=?, hetrociclic ring
        };

    //------------------------------------------------------------------------------------------  
    static final String PKACENTERS_NH_ACID[] = {
        "NH-ACID,RNH",
        "NH-ACID,Pyrrole NH",     
        "NH-ACID,hetero(Ar)NHR ",   
        "NH-ACID,ArNHR",   
        "NH-ACID,RCONHR",   
        "NH-ACID,ArNHCOR", 
        "NH-ACID, ArNH in pyridone ring",
        "NH-ACID, NH in semi aromatic ring",
        "NH-ACID, ArNH in aliphatic keto ring",
        "NH-ACID, R=NH",  
        "NH-ACID, R=NH",   
        "NH-ACID, R=x-NH",   
        "NH-ACID, R=x-NH-x=R",
        "NH-ACID, R-NH",
        "NH-ACID, ARSO2NHCO_R",
        "NH-ACID, ARSO2NHSO2R",
        "NH-ACID, ARSO2NHCO_R, in deloc.ring",
        "NH-ACID, ARSO2NHCO_R, in hetro deloc.ring",   // deloc -> hetero deloc.ring
        "NH-ACID, ARSO2NHCO_R, in deloc.ring",
        "NH-ACID, Barbita like",
        "NH-ACID, ARSO2NH-R",
        "NH-ACID, Ar-NH-Ar",

        "NH-ACID,Ar-C(=O)NH-R, in pol.ring",
        "NH-ACID,Ar-C(=O)NH-R, in semi ara ring",
        "NH-ACID,Ar-C(=O)NH-R",
        "NH-ACID,(hetero)Ar-NHSO2-R",
        "NH-ACID,Ar-NHSO2-R",
        "NH-ACID,Ar-X-C(=O)NH-R, X=0,N,S",
        "NH-ACID, R-C(=O)NH-C(=O)-R,in no.pol.ring",
        "NH-ACID, R-C(=O)NH-C(=O)-R,in deloc, ring",
        "NH-ACID, R-C(=O)NH-C(=O)-R,hydantoin like",
        "NH-ACID,R-C(=O)NHC=N-R,in deloc.ring",
        "NH-ACID,R-C(=O)NH-C(=O)-R",
        "NH-ACID, Ar-C(=O)-NH-C(=O)-R,(6 mem.semi-Ara)-Ara",
        "NH-ACID, Ar-C(=O)-NH-C(=O)-R,(5 mem.semi-Ara)-Ara",
        "NH-ACID, Ar-C(=O)-NH-C(=O)-R",
        "NH-ACID,R-C(=O)-NH-C=C-R  in pol.ring",
        "NH-ACID,R=N-NH-C(=S)  in semiaromatic ring",
        "NH-ACID,R-C(=O)-NH-C=C-R  in cond.deloc.ring",
        "NH-ACID,R-C(=O)-NH-C=C-R  in semiaromatic ring",
        "NH-ACID,R-C(=S)-NH-X=  open chine",
		"NH-ACID,RCONH-C=CR, RCSNH-C=CR",
		"NH-ACID,RCONHOR", //for example hidroxamic acids
		"NH-ACID,R-SO2NH-R"


    };

    // CH acid centers

    static final String PKACENTERS_CH_ACID[] = {
		"CH-ACID, RCHN(+)=O",   //-55
		"CH-ACID, RCH(NO2)", //  //-19
		"CH-ACID, RCHN",     //   //-14

		"CH-ACID, ArCHN",      //  -9
		"CH-ACID, RCH(NO2)x",  // -7
		"CH-ACID, aromatic CYCLOPENTADIENIL-anion type", //-6.7  // cyklopentadienil anion  
		"CH-ACID, antiaromatic CYCLOALKENE type", //-6.7  // anti aromatic rings
		"CH-ACID, ArCHCOR",//   -5
		"CH-ACID, RCOCHR in semi aromatic ring","CH-ACID, RCOCHR in delocable ring", 
		"CH-ACID, RCOCHR",
		"CH-ACID, ArCOCHR", //   -5      //
		"CH-ACID, RCOOR",
	    "CH-ACID, RCOCH2COR",
		"CH-ACID, Ar-CH-C=N",
		"CH-ACID, Ar-CH-C=O",
		"CH-ACID, GAMMA KETO CH-C=C-C=O",   //  ?
		"CH-ACID, RNHCO-CH-R, in semi ara ring",
		"CH-ACID, RNHCO-CH-R, in delocable ring",
        "CH-ACID, RCH-N(+)N, DIAZONIUM CATION", //
		"CH-ACID, R-CH2-R",	      //
		"CH-ACID, Ar-CH2-Ar",	  //       DIFENIL-METAN
		"CH-ACID, X-CH2-R",       //  
		"CH-ACID, Ar-CH2-R",      //  >  DIFENIL-METAN 45-50
		"CH-ACID, RCH=S, Aldehyde CH in aromatic ring", "CH-ACID, RCH=S",  
		"CH-ACID, RCH=S, Aldehyde CH in deloc.ring",
		"CH-ACID, RCHC=O",                    // 45  !
		"CH-ACID, RCHC=O, Aldehyde CH in aromatic ring",                    // 45  !
		"CH-ACID, RCHC=O, Aldehyde CH in deloc.ring",
		"CH-ACID, RCH-C=N",
		"CH-ACID, D-CH-CN",	// pka=(25 ~ 31)  dipolis linkage
		"CH-ACID, D2-CH-CN",// pka=(16 ~ 25)   dipolis linkage
		"CH-ACID, XD-CH-CN",// pka=( 9 ~ 16)   dipolis linkage of  NO2, NO, SO2 
		"CH-ACID, R-CH",   //  ciklopropil anion
		"CH-ACID, R-CH=CH2",   //  
        /* pentavalens ions */
		"CH-ACID, PYR(+) YLIDE",//pka(ylide) ?
		"CH-ACID, N(+)R4 YLIDE",//pka(ylide) ~ 10
		"CH-ACID, =O(+)-R YLIDE",//pka(ylide) ?
		"CH-ACID, SR3(+) YLIDE",//pka(ylide) ~ 15
		"CH-ACID, O=SR3(+) YLIDE", //pka(ylide) ~ 10-16
		"CH-ACID, PR4(+)-C(-) YLIDE", //pka(ylide) ~ 20-30
		"CH-ACID, AsR4(+)-C(-) YLIDE", //pka(ylide) ~ 15-20

		"CH-ACID, Ph-NCO-CH-NCO-Ph, in semi ara ring",// barbit like 
	    "CH-ACID, Ph-NCO-CH-NCO-Ph, in delocable ring", // barbit like 
	    "CH-ACID, Ph-NCO-CH-NCO-R, in delocable ring", // barbit like 
		"CH-ACID, Ph-NCO-CH-NCO-Ph, in semi ara ring",// barbit like 
	    "CH-ACID, RNHCO-CH-CONHR, in delocable ring", //  
		"CH-ACID, RNHCO-CH-CONHR, in semi ara ring",
		"CH-ACID, RNHCO-CH-CONHR",
		"CH-ACID, ArCHCOOR",
		"CH-ACID, ArCHCOOR in semi aromatic ring","CH-ACID, ArCHCOOR in delocable ring"
      
    };

    // PHOSPHOR - basic ionization
    //
    static final String PKACENTERS_P_BASIC[] = {
        "P-BASIC,PH3",                //pka=-14 -14 -12
        "P-BASIC,RPH2",               //pka=  3   3 
        "P-BASIC,PR3",                //pka=  9  5-8  4-10
        "P-BASIC,PHENYL-PHOSPHINE"    //pka=  5
    };

    //
    // SULFUR basic ionization centers  (SH is ACIDIC !)

    static final String PKACENTERS_S_BASIC[] = {
        "S-BASIC,PYRIDINE N-THIOXIDE",            //pka=0.8
        "S-BASIC,H2S",                            //pka=0.0
        "S-BASIC,RSH",                            //pka=0.0
        "S-BASIC,PHENYL-SH",                      //pka=0.0
        "S-BASIC,R1-S-R2",                        //pka=0.0
        "S-BASIC,PHENYL-S-PHENYL",                //pka=0.0
        "S-BASIC,ESTER",                          //pka=0.0

        "S-BASIC,R-N=S",                          //pka=0.0
        "S-BASIC,PHENYL-N-N=S",                   //pka=0.0
        "S-BASIC,PHENYL-N=S",                     //pka=0.0
        "S-BASIC,R-NS2",                          //pka=0.0
        "S-BASIC,PHENYL-NS2",                     //pka=0.0
        "S-BASIC,R-C=SH",                         //pka=0.0
        "S-BASIC,R-CSOH",                         //pka=0.0

        "S-BASIC,R-NHC=S(+H)NH",
        "S-BASIC,Ph-NHC=S(+H)NH",
        "S-BASIC,Ph-NHC=S(+H)",
        "S-BASIC,R-NHC=S(+H)",
        "S-BASIC,R-NHC=S(+H) in semi aromatic ring"

        };
    //--------------------------CARBON--basic------------------
    static final String PKACENTERS_C_BASIC[] = {
      "C-BASIC,Pyrrolle ring"
      };
    //--------------------------SULFUR--acid------------------
    static final String PKACENTERS_SH_ACID[] = {
       "SH-ACID,RSH", //
      // acid centers (sulfur)
       "SH-ACID,THIOPHENOL, in HETERO AROMATIC RING",
       "SH-ACID,THIOPHENOL",
       "SH-ACID,THIOBENZOIC ACID,AR_C(=O)SH,in HETERO RING",
       "SH-ACID,THIOBENZOIC ACID,AR_C(=O)SH", 
       "SH-ACID,di-THIOBENZOIC ACID,AR_C(=S)SH,in HETERO RING",
       "SH-ACID,di-THIOBENZOIC ACID,AR_C(=S)SH", 
       "SH-ACID,ALIPHATIC THIOCARBOXYLIC ACID,R_C(=O)SH", 
	   "SH-ACID,ALIPHATIC di-THIOCARBOXYLIC ACID,R_C(=S)SH",
       "SH-ACID,ALIPHATIC THIO ACID ,R_X(=O)SH", 
	   "SH-ACID, THIO ACID ,X(=O)SH", 

       //calculated in hittable
       "SH-ACID,ALIPHATIC VINIL THIOALCOHOL, in-DELOCABLE RING",
       "SH-ACID,ALIPHATIC VINIL THIOALCOHOL, in-RING",
       "SH-ACID,ALIPHATIC VINIL THIOALCOHOL", 
	   "SH-ACID, H2S",
	   "SH-ACID, H2SO3"
    };
    
    /*-------------------------halogens ---------------------------------------*/
	static final String PKACENTERS_XH_ACID[] = {
       "XH-ACID, HF", "XH-ACID, HCl", "XH-ACID, HBr", "XH-ACID, HI"
	   };
    /*-------------------------data ---------------------------------------*/
    protected Molecule mol = null;
    protected Molecule molCopy = null;

    /**
     * Type tables computed for mol. calcpKaCenters replaces this with a new instance on every
     * call. The setters read its pkaBasicType, pkaAcidType and cHtab arrays by atom index.
     */
    protected IntrinsicIonization pkalc;

    /**
     * Label for each center, parallel to centerIndex, so slot k describes atom centerIndex[k]. A
     * label is a table entry made of a family tag, a comma and a description, for example
     * "N-BASIC,PYRIDINE". It can also be an aldehyde label with a ring suffix appended, or "NOT
     * AVAILABLE" when the setter matched no code.
     */
    protected String[] centerType;
    /**
     * Atom index in mol for each center slot. An atom that is both a basic and an acidic center
     * appears twice, in consecutive slots.
     */
    protected int[] centerIndex;
    /**
     * Atom count of mol, cached by calcpKaCenters. It must be set before countCenterTypes runs,
     * because that method loops up to it.
     */
    protected int atomCount;

    /**
     * Number of center slots: one per atom with a basic type id plus one per atom with an acid
     * carrier status. It is zero until calcpKaCenters has run.
     */
    private int centerCount;

    /**
     * Returns the length of centerType and centerIndex as sized by the last calcpKaCenters call.
     */
    protected int getCenterCount() {
        return centerCount;
    }

    // =========================== center identification ==============================
    protected void calcpKaCenters() {

        // Next slot to fill in centerType and centerIndex. The basic and the acid part of the loop
        // share it, and each branch that calls a setter advances it after the call.
        int centerNo;

        // A fresh analyser is built from mol on each call, so the type tables follow whatever
        // molecule mol holds at that moment.
        pkalc = new IntrinsicIonization(mol, false);

        // Both type tables must be filled before countCenterTypes and the loop below read
        // pkaBasicType and pkaAcidType.
        pkalc.setBasicAtoms();
        pkalc.setAcidTypes();

        int dStat = -1;

        int atno = 0;
        int atomIndex = 0;

        // atomCount has to be assigned before countCenterTypes, which iterates over it.
        atomCount = mol.getAtomCount();
        centerNo = 0;

        // Sizing pass. It applies the same two tests as the loop below (basic column 0 >= 0, acid
        // column 5 != -1), so each detected center gets one slot. Example: if atoms 0 and 2 are
        // basic and atom 2 is also acidic, centerCount is 3.
        centerCount = countCenterTypes();
        // Creating arrays for centerTypes and their corresponding indices in Molecule
        centerType = new String[centerCount];
        centerIndex = new int[centerCount];

        // Atoms are visited in index order, and for each atom the basic test runs before the acid
        // test. With the example above, centerIndex becomes {0, 2, 2}, and the basic label of atom
        // 2 comes before its acid label.
        for (atomIndex = 0; atomIndex < atomCount; atomIndex++) {

            // Column 0 of pkaBasicType holds the main basic type id. A negative value means the
            // atom is not a basic center.
            if (pkalc.pkaBasicType[atomIndex][0] >= 0) { // main ionID

                MolAtom atm = mol.getAtom(atomIndex);

                // The atom index is stored before the element dispatch. The setters write only
                // centerType, never centerIndex.
                centerIndex[centerNo] = atomIndex;

                // The element number, not the type id, picks the decoder. The same ids, for
                // example 2000 or 2500, stand for different centers on O, S and P.
                atno = atm.getAtno();

                if (atno == 7) { // N

                    setAminBasicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (atno == 15) { //P

                    setPhosporBasicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (atno == 8) { //O

                    setOxigenBasicCenter(atomIndex, centerNo);
                    centerNo++;

                }
                else if (atno == 16) { //S

                    setSulfurBasicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (atno == 6) { // C

                    setCarbonBasicCenter(atomIndex, centerNo);
                    centerNo++;
                }
            }

            // investigation of acid types -----------------------------------
            dStat = pkalc.pkaAcidType[atomIndex][5];

            // Column 5 of pkaAcidType is the carrier status, decoded below as 1 OH, 2 NH, 3 SH, 4
            // CH and 5 halogen hydride. A value of -1 means the atom has no acidic center.
            if (dStat != -1) {

                // Same slot convention as the basic branch. For an atom already recorded as a
                // basic center, this is the next slot.
                centerIndex[centerNo] = atomIndex;

                if (dStat == 2) { // nitrogem acceptor

                    setAminAcidicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (dStat == 1) { //OH carrier

                    setOxigenAcidicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (dStat == 3) { //SH carrier

                    setSulfurAcidicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (dStat == 4) { // CH carrier

                    setCarbonAcidicCenter(atomIndex, centerNo);
                    centerNo++;
                }
                else if (dStat == 5) { // XH carrier halogenes

                    setHaloAcidicCenter(atomIndex, centerNo);
                    centerNo++;
                }
            }
        }

    }

    /**
     * Counts center slots for calcpKaCenters, so each atom adds 0, 1 or 2. It needs pkalc tables
     * and atomCount to be set first.
     */
    private int countCenterTypes() {
        int count = 0;

        for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {

            if (pkalc.pkaBasicType[atomIndex][0] >= 0) {
                count++;
            }

            if (pkalc.pkaAcidType[atomIndex][5] != -1) {
                count++;
            }
        }

        return count;
    }

    //
    private void setAminBasicCenter(int atomIndex, int centerNo) {

        // Decodes a nitrogen basic center from pkaBasicType columns 0 (type id), 1 (sub id), 3
        // (degree) and 10 (modifier). It writes one N-BASIC label into slot centerNo.
        int ionid = 0, ionsubid = 0, degree = 0, ionModifier = 0;

        ionid = pkalc.pkaBasicType[atomIndex][0];
        ionsubid = pkalc.pkaBasicType[atomIndex][1];
        degree = pkalc.pkaBasicType[atomIndex][3];
        ionModifier = pkalc.pkaBasicType[atomIndex][10];
        // Default label, kept when no branch matches. Examples are an unknown id, an aniline
        // degree above 4, or a degree 4 sub id other than 902 or 903.
        centerType[centerNo] = "NOT AVAILABLE";

        if (ionid == 200) { // IM

            centerType[centerNo] = PKACENTERS_N_BASIC[0];

        }
        else if (ionid == 250) { // PYRROLE

            centerType[centerNo] = PKACENTERS_N_BASIC[1];

        }
        else if (ionid == 500) { // PYRIDINE

            // Pyridine sub ids: 125 is the covalent-hydration type and 122 the quinoline type. Any
            // other sub id falls back to plain pyridine, so this id never keeps the default.
            if (ionsubid == 125) {
                centerType[centerNo] = PKACENTERS_N_BASIC[2]; //COVALENT-HYDRATION TYPE PYRIDINE

            }
            else if (ionsubid == 122) {
                centerType[centerNo] = PKACENTERS_N_BASIC[3]; //QUINOLINE TYPE PYRIDINE

            }
            else {
                centerType[centerNo] = PKACENTERS_N_BASIC[4];
            }
        }
        else if (ionid == 600) { // ACCRIDINE TYPE PYRIDINE

            centerType[centerNo] = PKACENTERS_N_BASIC[5];

        }
        else if (ionid == 1) {

            // For id 1 the degree selects the aniline substitution: 1 gives ARNH2, 2 gives ARNHR
            // and 3 gives ARNR2.
            if (degree == 1) {

                centerType[centerNo] = PKACENTERS_N_BASIC[6];

            }
            else if (degree == 2) {

                centerType[centerNo] = PKACENTERS_N_BASIC[7];
            }
            else if (degree == 3) {
                centerType[centerNo] = PKACENTERS_N_BASIC[8];
            }
            else if (degree == 4) { // aromatic hetero and not ring

                // Degree 4 is resolved by sub id: 902 gives the hetero aromatic label "Ar-N=-=R"
                // and 903 the aromatic-ring label "Ar-N=-R".
                if (ionsubid == 902) {

                    centerType[centerNo] = PKACENTERS_N_BASIC[27];

                }
                else if (ionsubid == 903) { // aromatic ring

                    centerType[centerNo] = PKACENTERS_N_BASIC[28];
                }
            }
        }
        else if (ionid == 0) { // ArCoNR

            // Id 0 labels the aromatic amide nitrogen ArNCOR, while id 2 below labels the
            // aliphatic RCONHR.
            centerType[centerNo] = PKACENTERS_N_BASIC[9];

        }
        else if (ionid == 2) { // aliphatic RCONHR

            centerType[centerNo] = PKACENTERS_N_BASIC[10];
        }
        else if (ionid == 3) { // Amidine

            // The amidine family is decoded by sub id alone. 1, 12 and 14 are guanidine, aryl
            // guanidine and hetero aryl guanidine; 2 is amidine; 120, 121 and 122 are aryl
            // amidines; 22, 51 and 75 are the acyl-linked forms. Other sub ids keep the default.
            if (ionsubid == 1) { // Guanidine

                centerType[centerNo] = PKACENTERS_N_BASIC[11];

            }
            else if (ionsubid == 12) { // Ar-guanidine

                centerType[centerNo] = PKACENTERS_N_BASIC[12];

            }
            else if (ionsubid == 14) { // Hetero-Ar-guanidine

                centerType[centerNo] = PKACENTERS_N_BASIC[13];
            }
            else if (ionsubid == 2) {

                centerType[centerNo] = PKACENTERS_N_BASIC[14];

            }
            else if (ionsubid == 120) {

                centerType[centerNo] = PKACENTERS_N_BASIC[15];

            }
            else if (ionsubid == 121) {

                centerType[centerNo] = PKACENTERS_N_BASIC[16];

            }
            else if (ionsubid == 122) {

                centerType[centerNo] = PKACENTERS_N_BASIC[17]; //Ar_N=_NR

            }
            else if (ionsubid == 22) {

                centerType[centerNo] = PKACENTERS_N_BASIC[18]; //RN=-NHCOR

            }
            else if (ionsubid == 51) { // R_NN-CO

                centerType[centerNo] = PKACENTERS_N_BASIC[29];
            }
            else if (ionsubid == 75) {

                centerType[centerNo] = PKACENTERS_N_BASIC[30];
            }
        }
        else if (ionid == 1000) { // alif basic

            int amid = 0; // amidine type

            // Modifier 31 or 32 switches each degree to its amidine-type entry (23 to 25) instead
            // of the plain amine entry (19 to 21). Example: degree 2 with modifier 31 gives
            // "N-BASIC,SECUNDER ALIPHATIC,AMIDINE TYPE". Degrees outside 1 to 3 keep the default.
            if ((ionModifier == 31) || (ionModifier == 32)) {

                amid = 1; // for exampel acetamide
            }

            if (degree == 1) {

                if (amid != 0) {
                    centerType[centerNo] = PKACENTERS_N_BASIC[23]; // primer amidine type, for exampel acetamide

                }
                else {
                    centerType[centerNo] = PKACENTERS_N_BASIC[19]; // primer basic
                }

            }
            else if (degree == 2) {

                if (amid != 0) {
                    centerType[centerNo] = PKACENTERS_N_BASIC[24];

                }
                else {
                    centerType[centerNo] = PKACENTERS_N_BASIC[20]; // secunder basic
                }

            }
            else if (degree == 3) {

                if (amid != 0) {
                    centerType[centerNo] = PKACENTERS_N_BASIC[25];
                }
                else {
                    centerType[centerNo] = PKACENTERS_N_BASIC[21]; // tertier basic
                }
            }
        }
        else if (ionid == 5) {

            // Under id 5, sub id 111 marks R=N-X and every other sub id is labelled R=NH, so this
            // id never keeps the default.
            if (ionsubid == 111) {

                centerType[centerNo] = PKACENTERS_N_BASIC[26]; // R-N-X
            }
            else {
                centerType[centerNo] = PKACENTERS_N_BASIC[22]; // RN=NH
            }
        }
    }

    //
    //===============setPhosporBasicCenter===============================
    private void setPhosporBasicCenter(int atomIndex, int centerNo) {

        // Decodes a phosphorus basic center. It reads type id, sub id and degree from the same
        // pkaBasicType columns as the nitrogen decoder.
        int ionid = 0, ionsubid = 0, degree = 0;

        ionid = pkalc.pkaBasicType[atomIndex][0];
        ionsubid = pkalc.pkaBasicType[atomIndex][1];
        degree = pkalc.pkaBasicType[atomIndex][3];
        centerType[centerNo] = "NOT AVAILABLE";

        // Id 2000 maps degree 1, 2 and 3 to PH3, RPH2 and PR3. Other degrees keep the default.
        if (ionid == 2000) { // phospor

            if (degree == 1) {

                centerType[centerNo] = PKACENTERS_P_BASIC[0];
            }
            else if (degree == 2) {
                centerType[centerNo] = PKACENTERS_P_BASIC[1];
            }
            else if (degree == 3) {
                centerType[centerNo] = PKACENTERS_P_BASIC[2];
            }
        }
        else if ((ionid == 1) && (ionsubid < 900)) {
            // Id 1 with a sub id below 900 is labelled phenyl phosphine. Sub ids from 900 up keep
            // the default.
            centerType[centerNo] = PKACENTERS_P_BASIC[3]; // Phenyl-phosphine
        }
    }

    //
    // ============================================================
    private void setOxigenBasicCenter(int atomIndex, int centerNo) {

        // Decodes an oxygen basic center from type id and sub id only; degree is not read.
        // setSulfurBasicCenter decodes the same ids from the same columns into its own table.
        int ionid = 0, ionsubid = 0;

        ionid = pkalc.pkaBasicType[atomIndex][0];
        ionsubid = pkalc.pkaBasicType[atomIndex][1];
        centerType[centerNo] = "NOT AVAILABLE";

        if (ionid == 2000) { // pyridine N-OXIDE

            centerType[centerNo] = PKACENTERS_O_BASIC[0];

        }
        else if (ionid == 2500) { // OH basic,

            // Under id 2500, sub id 100 marks water and every other sub id is treated as an
            // alcohol.
            if (ionsubid == 100) { // water

                centerType[centerNo] = PKACENTERS_O_BASIC[1];
            }
            else {
                centerType[centerNo] = PKACENTERS_O_BASIC[2];
            }
        }
        else if (ionid == 2600) { // phenol

            centerType[centerNo] = PKACENTERS_O_BASIC[3];
        }
        else if (ionid == 2700) { // ROR

            centerType[centerNo] = PKACENTERS_O_BASIC[4];

        }
        else if (ionid == 2800) {

            centerType[centerNo] = PKACENTERS_O_BASIC[5];
        }
        else if (ionid == 2900) { // ester

            centerType[centerNo] = PKACENTERS_O_BASIC[6];
        }
        else if (ionid == 3000) { // RNO

            centerType[centerNo] = PKACENTERS_O_BASIC[7];
        }
        else if (ionid == 4000) {

            // Id 4000: sub id 100 gives PHENYL-N-N=O and any other sub id gives PHENYL-N=O.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_O_BASIC[8];

            }
            else {
                centerType[centerNo] = PKACENTERS_O_BASIC[9];
            }
        }
        else if (ionid == 4100) { // RNO2

            centerType[centerNo] = PKACENTERS_O_BASIC[10];
        }
        else if (ionid == 4200) {

            centerType[centerNo] = PKACENTERS_O_BASIC[11];
        }
        else if (ionid == 4300) { // RC=O

            // Carbonyl oxygen. Sub id 300 is the alpha-delocalised form and 415 the
            // hydrogen-bonded keto form, which is entry 15, placed after the carboxyl entry 14.
            // Any other sub id is the plain R-C=O(+H) form.
            if (ionsubid == 300) {
                centerType[centerNo] = PKACENTERS_O_BASIC[12];
            }
            else if (ionsubid == 415) {
                centerType[centerNo] = PKACENTERS_O_BASIC[15];
            }
            else {
                centerType[centerNo] = PKACENTERS_O_BASIC[13];
            }

        }
        else if (ionid == 4350) {
            // Amide-type oxygen by sub id: 100 and 150 are the R and Ph NHC=O(+H)NH forms, 175 and
            // 200 the Ph and R NHC=O(+H) forms, and 220 the semi-aromatic ring form. Other sub ids
            // keep the default.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_O_BASIC[16];
            }
            else if (ionsubid == 150) {
                centerType[centerNo] = PKACENTERS_O_BASIC[17];
            }
            else if (ionsubid == 175) {
                centerType[centerNo] = PKACENTERS_O_BASIC[18];
            }
            else if (ionsubid == 200) {
                centerType[centerNo] = PKACENTERS_O_BASIC[19];
            }
            else if (ionsubid == 220) {
                centerType[centerNo] = PKACENTERS_O_BASIC[20];
            }
        }
        else if (ionid == 4400) { // RCOOH

            centerType[centerNo] = PKACENTERS_O_BASIC[14];
        }
    }

    // ==========================SULFUR========================================
    private void setSulfurBasicCenter(int atomIndex, int centerNo) {

        // Decodes a sulfur basic center with the oxygen id scheme. For example, id 2500 with sub
        // id 100 gives H2S here where the oxygen decoder gives H2O.
        int ionid = 0, ionsubid = 0;

        ionid = pkalc.pkaBasicType[atomIndex][0];
        ionsubid = pkalc.pkaBasicType[atomIndex][1];
        centerType[centerNo] = "NOT AVAILABLE";

        if (ionid == 2000) { // pyridine S-OXIDE

            centerType[centerNo] = PKACENTERS_S_BASIC[0];

        }
        else if (ionid == 2500) { // aliphatic SH basic,

            if (ionsubid == 100) { // H2S

                centerType[centerNo] = PKACENTERS_S_BASIC[1];

            }
            else {
                centerType[centerNo] = PKACENTERS_S_BASIC[2]; // RSH
            }
        }
        else if (ionid == 2600) { // thiophenol

            centerType[centerNo] = PKACENTERS_S_BASIC[3];

        }

        else if (ionid == 2700) { // alif RSR

            centerType[centerNo] = PKACENTERS_S_BASIC[4];

        }
        else if (ionid == 2800) {

            centerType[centerNo] = PKACENTERS_S_BASIC[5];
        }
        else if (ionid == 2900) { // ester

            centerType[centerNo] = PKACENTERS_S_BASIC[6];

        }
        else if (ionid == 3000) { // RN=S

            centerType[centerNo] = PKACENTERS_S_BASIC[7];

        }
        else if (ionid == 4000) {

            // Id 4000: sub id 100 gives PHENYL-N-N=S and any other sub id gives PHENYL-N=S.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_S_BASIC[8];
            }
            else {
                centerType[centerNo] = PKACENTERS_S_BASIC[9];
            }

        }
        else if (ionid == 4100) {

            centerType[centerNo] = PKACENTERS_S_BASIC[10];

        }
        else if (ionid == 4200) {

            centerType[centerNo] = PKACENTERS_S_BASIC[11];

        }
        else if (ionid == 4300) { // RC=SH

            centerType[centerNo] = PKACENTERS_S_BASIC[12];

        }
        else if (ionid == 4400) { // RCOSH

            centerType[centerNo] = PKACENTERS_S_BASIC[13];
        }
        else if (ionid == 4350) {
            // Same sub id scheme as the oxygen id 4350 branch, mapped to the thio entries 14 to
            // 18. Unknown sub ids keep the default.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_S_BASIC[14];
            }
            else if (ionsubid == 150) {
                centerType[centerNo] = PKACENTERS_S_BASIC[15];
            }
            else if (ionsubid == 175) {
                centerType[centerNo] = PKACENTERS_S_BASIC[16];
            }
            else if (ionsubid == 200) {
                centerType[centerNo] = PKACENTERS_S_BASIC[17];
            }
            else if (ionsubid == 220) {
                centerType[centerNo] = PKACENTERS_S_BASIC[18];
            }

        }

    }

    // ======================== carbon bases =======================================
    private void setCarbonBasicCenter(int atomIndex, int centerNo) {

        int dStat = 0;

        // Reads pkaAcidType column 0 even though the caller got here through pkaBasicType. The
        // value 250 yields the pyrrole-ring label, and anything else keeps the default.
        dStat = pkalc.pkaAcidType[atomIndex][0];
        centerType[centerNo] = "NOT AVAILABLE";

        if (dStat == 250) { // Pyrrole

            centerType[centerNo] = PKACENTERS_C_BASIC[0];

        }

    } //-------end---------setCarbonBasicCenter------------------------------

    //=============================NH==ACIDS========
    private void setAminAcidicCenter(int atomIndex, int centerNo) {
        // Decodes an NH acid center from pkaAcidType column 0 (type id) and column 7 (sub id).
        int ionid, ionsubid;

        ionid = pkalc.pkaAcidType[atomIndex][0];
        ionsubid = pkalc.pkaAcidType[atomIndex][7];
        centerType[centerNo] = "NOT AVAILABLE";

        // Among negative ids, only -2 (aliphatic NH) gets a label. -1 and other negatives keep the
        // default.
        if (ionid < 0) {
            if (ionid != -1 && ionid == -2) { // alif nh

                centerType[centerNo] = PKACENTERS_NH_ACID[0];

            }
        }
        else if (ionid == 0) { // pyrrole

            centerType[centerNo] = PKACENTERS_NH_ACID[1];
        }
        else if (ionid == 2) { // aromatic NHSO2R

            // Sub id 10 picks the hetero-aromatic variant, both here and in the id 6 branch below.
            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_NH_ACID[25];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[26];
            }
        }
        else if (ionid == 4) { // aromatic NHCO

            centerType[centerNo] = PKACENTERS_NH_ACID[5];
        }
        else if (ionid == 5) { // aromatic ArNHAr

            centerType[centerNo] = PKACENTERS_NH_ACID[21];
        }
        else if (ionid == 6) { // aromatic ArNHR

            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_NH_ACID[2];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[3];
            }
        }
        else if (ionid == 7) { // aromatic ARSO2NHCO

            // Sub ids 100 and 10 map to entries 16 and 18, which hold the same text "ARSO2NHCO_R,
            // in deloc.ring", so the label string is identical for either. Sub id 20 gives the
            // hetero ring form and other sub ids the open form.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_NH_ACID[16];
            }
            else if (ionsubid == 20) {
                centerType[centerNo] = PKACENTERS_NH_ACID[17];
            }
            else if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_NH_ACID[18];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[14];
            }
        }
        else if (ionid == 8) { // aromatic ARSO2NHSO2R

            centerType[centerNo] = PKACENTERS_NH_ACID[15];
        }
        else if (ionid == 9) { //  ARSO2NHR

            centerType[centerNo] = PKACENTERS_NH_ACID[20];
        }
        else if (ionid == 11) { // aromatic ArCONHCO_arom

            // Sub ids 80 and 70 choose the six- and five-membered semi-aromatic fused forms. Other
            // sub ids give the plain Ar-C(=O)-NH-C(=O)-R form.
            if (ionsubid == 80) {
                centerType[centerNo] = PKACENTERS_NH_ACID[33];
            }
            else if (ionsubid == 70) {
                centerType[centerNo] = PKACENTERS_NH_ACID[34];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[35];
            }
        }
        else if (ionid == 12) { // aromatic CONHR

            // Sub id 100 is the polar ring form and 200 the semi-aromatic ring form; otherwise the
            // open aryl amide is used.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_NH_ACID[22];
            }
            else if (ionsubid == 200) {
                centerType[centerNo] = PKACENTERS_NH_ACID[23];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[24];
            }
        }
        else if (ionid == 15) { // aliphatic RSO2NR2

            centerType[centerNo] = PKACENTERS_NH_ACID[43];
        }
        else if (ionid == 16) { // barbiturate-like RCONHOCR

            // Imide-type sub ids: 200 barbiturate-like, 600 non-polar ring, 100 delocalised ring,
            // 300 hydantoin-like, and 500 R-C(=O)NHC=N-R in a delocalised ring. Any other sub id
            // is the open R-C(=O)NH-C(=O)-R form, so this id never keeps the default.
            if (ionsubid == 200) {
                centerType[centerNo] = PKACENTERS_NH_ACID[19];
            }
            else if (ionsubid == 600) {
                centerType[centerNo] = PKACENTERS_NH_ACID[28];
            }
            else if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_NH_ACID[29];
            }
            else if (ionsubid == 300) {
                centerType[centerNo] = PKACENTERS_NH_ACID[30];
            }
            else if (ionsubid == 500) {
                centerType[centerNo] = PKACENTERS_NH_ACID[31];
            }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[32];
            }
        }
        else if (ionid == 17) { // aliphatic RCONHR

            centerType[centerNo] = PKACENTERS_NH_ACID[4];
        }
        else if (ionid == 21) { // aliphatic RCONHOR

            centerType[centerNo] = PKACENTERS_NH_ACID[42];
        }
        else if (ionid == 24) { // Ar-X-C(=O)NH-R
            centerType[centerNo] = PKACENTERS_NH_ACID[27];
        }
        else if (ionid == 26) { //
            // Sub ids 100, 125, 200, 120 and 300 select entries 36, 37, 38, 39 and 40. Every other
            // sub id falls to entry 41, the RCONH-C=CR form.
            if (ionsubid == 100) {
                centerType[centerNo] = PKACENTERS_NH_ACID[36];
            }
            else if (ionsubid == 125) {
                centerType[centerNo] = PKACENTERS_NH_ACID[37];
            }
            else if (ionsubid == 200) {
                centerType[centerNo] = PKACENTERS_NH_ACID[38];
            }
            else if (ionsubid == 120) {
                centerType[centerNo] = PKACENTERS_NH_ACID[39];
            }
            else if (ionsubid == 300) {
                centerType[centerNo] = PKACENTERS_NH_ACID[40];
            }
            else {
			
				centerType[centerNo] = PKACENTERS_NH_ACID[41];
            }
		}
        else if (ionid == 28) {

            centerType[centerNo] = PKACENTERS_NH_ACID[6]; // pyridone-like
		}
        else if (ionid == 29) {

            centerType[centerNo] = PKACENTERS_NH_ACID[7]; // hetero-cycle-like aminal
		}
        else if (ionid == 280) {

            centerType[centerNo] = PKACENTERS_NH_ACID[8]; // enamin-like
		}
        else if (ionid == 33) {      // NH
            // Entries 9 and 10 carry the same text "NH-ACID, R=NH", so sub id 1 and any other sub
            // id produce an identical label.
            if (ionsubid == 1) {
                centerType[centerNo] = PKACENTERS_NH_ACID[9]; // aromatic positions,  imide
		    }
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[10]; // aliphatic positions
		    }
		}
        else if ((ionid == 30) || (ionid == 31) || (ionid == 32)) {      // NHR OH-X
            // Ids 30, 31 and 32 share one mapping: sub id 20 gives R=x-NH, 25 gives R=x-NH-x=R,
            // and anything else gives R-NH.
            if (ionsubid == 20) {
                centerType[centerNo] = PKACENTERS_NH_ACID[11]; // R=x-NH open chain polimer
		}
            else if (ionsubid == 25) {
                centerType[centerNo] = PKACENTERS_NH_ACID[12]; //RX=NH-X=RY double bond
		}
            else {
                centerType[centerNo] = PKACENTERS_NH_ACID[13]; // R-NH-R inner
			}
		}
	}

    //
    private void setOxigenAcidicCenter(int atomIndex, int centerNo) {

        // Decodes an OH acid center from pkaAcidType columns 0 and 7. Ids do not follow table
        // order: id 7 maps to the aliphatic peroxide entry 20, while id 14 maps to the aromatic
        // one, 19. Ids 36 to 38 and ids above 39 keep the default.
        int ionid = 0, ionsubid = 0;
        ionid = pkalc.pkaAcidType[atomIndex][0];
        ionsubid = pkalc.pkaAcidType[atomIndex][7];

        centerType[centerNo] = "NOT AVAILABLE";

        // Among negative ids, only -2 (aliphatic alcohol) gets a label.
        if (ionid < 0) {

            if (ionid != -1 && ionid == -2) { // alif oh
                centerType[centerNo] = PKACENTERS_OH_ACID[0];
            }
        }
        else if (ionid == 0) { // Phenols

            // Sub id 10 marks a phenol in a hetero ring.
            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_OH_ACID[1];
            }
            else {
                centerType[centerNo] = PKACENTERS_OH_ACID[2];
            }

        }
        else if (ionid == 1) { // COOH

            // Sub ids 10, 20 and 30 all count as a hetero-ring benzoic acid; any other sub id is
            // plain benzoic acid.
            if ((ionsubid == 10) || (ionsubid == 20) || (ionsubid == 30)) {
                centerType[centerNo] = PKACENTERS_OH_ACID[3];
            }
            else {
                centerType[centerNo] = PKACENTERS_OH_ACID[4];

            }

        }

        else if (ionid == 2) { // Ar-S(=O)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[5];
        }
        else if (ionid == 3) { // AR-P(=O)(OH)

            centerType[centerNo] = PKACENTERS_OH_ACID[6];
        }
        else if (ionid == 4) { // Ar-C(=S)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[7];
        }
        else if (ionid == 5) { //Ar_S(=O)(=O)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[8];
        }
        else if (ionid == 6) { //phenyl-vinil alcohol

            centerType[centerNo] = PKACENTERS_OH_ACID[9];
        }
        else if (ionid == 8) { // R_COOH

            centerType[centerNo] = PKACENTERS_OH_ACID[10];
        }
        else if (ionid == 9) { // R_S(=O)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[11];
        }
        else if (ionid == 10) { // P(=O)(OH)

            // Under id 10, sub id 11 marks the diphosphonic ester and any other sub id the
            // phosphinic acid.
            if (ionsubid == 11) {
                centerType[centerNo] = PKACENTERS_OH_ACID[12];
            }
            else {
                centerType[centerNo] = PKACENTERS_OH_ACID[13];
            }

        }
        else if (ionid == 11) { // R_C(=S)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[14];
        }
        else if (ionid == 12) { // R_S(=O)(=O)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[15];
        }
        else if (ionid == 13) { // alif vinil OH

            // Vinyl alcohol sub ids: 1 is the delocalisable ring form, 2 the ring form, and
            // anything else open chain.
            if (ionsubid == 1) {
                centerType[centerNo] = PKACENTERS_OH_ACID[16]; // in delocable ring
            }
            else if (ionsubid == 2) {
                centerType[centerNo] = PKACENTERS_OH_ACID[17]; // in ring
            }
            else {
                centerType[centerNo] = PKACENTERS_OH_ACID[18];
            }

        }
        else if (ionid == 14) { // Ar-O-OH

            centerType[centerNo] = PKACENTERS_OH_ACID[19];
        }
        else if (ionid == 7) { // alif OOH

            centerType[centerNo] = PKACENTERS_OH_ACID[20];
        }
        else if (ionid == 15) { // vinil-kanil

            centerType[centerNo] = PKACENTERS_OH_ACID[21];
        }
        else if (ionid == 16) { // ar As=O(OH)

            centerType[centerNo] = PKACENTERS_OH_ACID[22];
        }
        else if (ionid == 17) { // aliphatic RAs=O(OH)2

            centerType[centerNo] = PKACENTERS_OH_ACID[23];
        }
        else if (ionid == 18) { // ar As=O(OH)

            centerType[centerNo] = PKACENTERS_OH_ACID[24];
        }
        else if (ionid == 19) { // aliphatic RAs=O(OH)2

            centerType[centerNo] = PKACENTERS_OH_ACID[25];
        }
        else if (ionid == 20) {
            centerType[centerNo] = PKACENTERS_OH_ACID[26]; // HNO3
        }
        else if (ionid == 21) {
            centerType[centerNo] = PKACENTERS_OH_ACID[27]; // HNO2, type anti oxime, enol
        }
        else if (ionid == 22) { // RCONHOH
            centerType[centerNo] = PKACENTERS_OH_ACID[28];
        }
        else if (ionid == 23) { // AR_NHOCOR
            centerType[centerNo] = PKACENTERS_OH_ACID[29];
        }
        else if (ionid == 24) {
            centerType[centerNo] = PKACENTERS_OH_ACID[30];
        }
        else if (ionid == 25) {
            centerType[centerNo] = PKACENTERS_OH_ACID[31]; // water
        }
        else if (ionid == 26) { // H2CO3
            centerType[centerNo] = PKACENTERS_OH_ACID[32];
        }
        else if (ionid == 27) { // ArB(OH)2
            centerType[centerNo] = PKACENTERS_OH_ACID[33];
        }
        else if (ionid == 28) { // H2BO3
            centerType[centerNo] = PKACENTERS_OH_ACID[34];
        }
        else if (ionid == 29) { // AR-SO2OH

            centerType[centerNo] = PKACENTERS_OH_ACID[35];
        }
        else if (ionid == 30) { // AR-XO2OH

            centerType[centerNo] = PKACENTERS_OH_ACID[36];
        }
        else if (ionid == 31) { // R-XO2OH

            centerType[centerNo] = PKACENTERS_OH_ACID[37];
        }
        else if (ionid == 32) { // R-N(+)(=S)(OH)-S(-)

            centerType[centerNo] = PKACENTERS_OH_ACID[38];
        }
        else if (ionid == 33) { // R-N(+)(=O)(OH)-O(-)

            centerType[centerNo] = PKACENTERS_OH_ACID[39];
        }
        else if (ionid == 34) { // R-N(+)(=O)(OH)-O(-)

            centerType[centerNo] = PKACENTERS_OH_ACID[40];
        }
        else if (ionid == 35) { // R=N(=O)OH

            centerType[centerNo] = PKACENTERS_OH_ACID[41];
        }
        else if (ionid == 39) { // oxyme  ON=R-

            centerType[centerNo] = PKACENTERS_OH_ACID[42];

        }

    }

    //
    private void setSulfurAcidicCenter(int atomIndex, int centerNo) {
        // Decodes an SH acid center with the OH column layout. Several ids (0, 1, 8, 11, 13, 25,
        // 26) correspond to their OH meaning but map to thio entries.
        int ionid, ionsubid;
        ionid = pkalc.pkaAcidType[atomIndex][0];
        ionsubid = pkalc.pkaAcidType[atomIndex][7];
        centerType[centerNo] = "NOT AVAILABLE";

        if (ionid < 0) {
            // Among negative ids, only -2 (aliphatic thiol) gets a label.
            if (ionid != -1 && ionid == -2) { // alif SH

                centerType[centerNo] = PKACENTERS_SH_ACID[0];

            }
        }
        else if (ionid == 0) { // Phenols

            // Sub id 10 selects the hetero-ring entry for the thiophenol, thiobenzoic and
            // dithiobenzoic ids alike.
            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_SH_ACID[1];
            }
            else {
                centerType[centerNo] = PKACENTERS_SH_ACID[2];
            }
        }
        else if (ionid == 1) { // COSH

            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_SH_ACID[3];
            }
            else {
                centerType[centerNo] = PKACENTERS_SH_ACID[4];
            }
        }
        else if (ionid == 4) { // CSSH

            if (ionsubid == 10) {
                centerType[centerNo] = PKACENTERS_SH_ACID[5];
            }
            else {
                centerType[centerNo] = PKACENTERS_SH_ACID[6];
            }
        }
        else if (ionid == 8) { // R_COSH

            centerType[centerNo] = PKACENTERS_SH_ACID[7];
        }
        else if (ionid == 11) { // aliphatic R_CSSH

            centerType[centerNo] = PKACENTERS_SH_ACID[8];
        }
        else if ((ionid == 10) || (ionid == 9)) { // aliphatic R_X(=O)SH

            // Ids 9 and 10 share the aliphatic R_X(=O)SH label.
            centerType[centerNo] = PKACENTERS_SH_ACID[9];
        }
        else if (ionid == 21) { // X(=O)SH

            centerType[centerNo] = PKACENTERS_SH_ACID[10];
        }
        else if (ionid == 13) { // alif vinil SH

            // Same sub id scheme as the OH vinyl alcohol branch: 1 delocalisable ring, 2 ring,
            // otherwise open chain.
            if (ionsubid == 1) {
                centerType[centerNo] = PKACENTERS_SH_ACID[11]; // in delocable ring
            }
            else if (ionsubid == 2) {
                centerType[centerNo] = PKACENTERS_SH_ACID[12]; // in ring
            }
            else {
                centerType[centerNo] = PKACENTERS_SH_ACID[13];
            }
        }
        else if (ionid == 25) { //  H2S
            centerType[centerNo] = PKACENTERS_SH_ACID[14]; 
	    }
        else if (ionid == 26) { //  H2SO3
            centerType[centerNo] = PKACENTERS_SH_ACID[15]; 
        }

    }

    //------------------------------------------------------------
    private void setCarbonAcidicCenter(int atomIndex, int centerNo) {

        // ry is read only in the ylide branch, from column 3.
        int dStat = 0, carrier = 0, carmod = 0, ry = 0;

        centerType[centerNo] = "NOT AVAILABLE";
        // Column 0 is the CH type code and column 7 the carrier sub code. Column 9 is a modifier
        // read only by the imine and aldehyde branches.
        dStat = pkalc.pkaAcidType[atomIndex][0];
        carrier = pkalc.pkaAcidType[atomIndex][7];
        carmod = pkalc.pkaAcidType[atomIndex][9];

        if (dStat == 1) { // RNO2CH(NO2)

            // Carrier 10 gives RCHN(+)=O; any other carrier gives RCH(NO2).
            if (carrier == 10) {
                centerType[centerNo] = PKACENTERS_CH_ACID[0];
            }
            else {
                centerType[centerNo] = PKACENTERS_CH_ACID[1];
            }

        }

        else if (dStat == 3) { // CH-CN

            // Nitrile-type CH by carrier: 1 or 4 gives D-CH-CN, 2 or 3 gives D2-CH-CN, 5 gives
            // XD-CH-CN, and anything else gives RCHN.
            if ((carrier == 1) || (carrier == 4)) {
                centerType[centerNo] = PKACENTERS_CH_ACID[31];
            }
            else if ((carrier == 2) || (carrier == 3)) {
                centerType[centerNo] = PKACENTERS_CH_ACID[32];
            }
            else if (carrier == 5) {
                centerType[centerNo] = PKACENTERS_CH_ACID[33];
            }
            else {
                centerType[centerNo] = PKACENTERS_CH_ACID[2];
            }

        }

        else if (dStat == 4) { // ArCHN

            centerType[centerNo] = PKACENTERS_CH_ACID[3];
        }
        else if (dStat == 11) { // RCH(NO2)x

            centerType[centerNo] = PKACENTERS_CH_ACID[4];
        }
        else if (dStat == 120) { // cyklopentadienil anion

            // Carriers 1 to 3 get the aromatic cyclopentadienyl-anion label, and every other
            // carrier gets the antiaromatic cycloalkene label.
            if ((carrier == 1) || (carrier == 2) || (carrier == 3)) {
                centerType[centerNo] = PKACENTERS_CH_ACID[5];
            }
            else {
                centerType[centerNo] = PKACENTERS_CH_ACID[6];
            }
        }
        else if (dStat == 65) { // ArCHCOR

            // Only carrier 80 is labelled; other carriers keep the default.
            if (carrier == 80) {
                centerType[centerNo] = PKACENTERS_CH_ACID[7];
            }
        }
        else if (dStat == 67) {
            // Across ids 67, 68 and 101, carrier 16 selects the semi-aromatic ring entry and 15
            // the delocalisable ring entry. Other carriers get the open form here and in id 68.
            if (carrier == 16) {
                centerType[centerNo] = PKACENTERS_CH_ACID[8];
            }
            else if (carrier == 15) {
                centerType[centerNo] = PKACENTERS_CH_ACID[9];
            }
            else {
                centerType[centerNo] = PKACENTERS_CH_ACID[10];
            }
        }
        else if (dStat == 650) { // ArCOCHR

            centerType[centerNo] = PKACENTERS_CH_ACID[11];
        }
        else if (dStat == 68) {
            if (carrier == 16) {
                centerType[centerNo] = PKACENTERS_CH_ACID[51];
            }
            else if (carrier == 15) {
                centerType[centerNo] = PKACENTERS_CH_ACID[52];
            }

            else

            {
                centerType[centerNo] = PKACENTERS_CH_ACID[50];
            }
        }
        else if (dStat == 69) { // RCOOR

            centerType[centerNo] = PKACENTERS_CH_ACID[12];
        }
        else if (dStat == 100) { // RCOCH2COR

            centerType[centerNo] = PKACENTERS_CH_ACID[13];
        }
        else if (dStat == 71) { // aromatics Het-CHC=NR ArCHC=NR

            // Modifier 5 marks the imine partner, labelled Ar-CH-C=N. Any other value gives the
            // carbonyl form Ar-CH-C=O.
            if (carmod == 5) {
                centerType[centerNo] = PKACENTERS_CH_ACID[14];
            }
            else {
                centerType[centerNo] = PKACENTERS_CH_ACID[15]; // C=O
            }
        }
        else if (dStat == 70) { // aldehyde-like CH

            // The label is built by concatenation: a ring suffix chosen by carrier (15 delocalised
            // ring, 16 aromatic ring, otherwise none) is appended to a base chosen by modifier.
            // Example: carrier 15 with modifier 1 gives "CH-ACID, RCH=S, Aldehyde CH in
            // deloc.ring", the same text as table entry 26.
            String endstring = "";
            if (carrier == 15) {
                endstring = ", Aldehyde CH in deloc.ring";
            }
            else if (carrier == 16) {
                endstring = ", Aldehyde CH in aromatic ring";
            }

            if (carmod == 1) {
                centerType[centerNo] = PKACENTERS_CH_ACID[25] + endstring; // C=S
            }
            else if (carmod == 2) {
                // Modifiers 2 to 4 have no table entry, so their base strings are written inline
                // here.
                centerType[centerNo] = "CH-ACID, RCH=Se" + endstring; // C=Se
            }
            else if (carmod == 3) {
                centerType[centerNo] = "CH-ACID, RCS=O" + endstring; // C=S=O
            }
            else if (carmod == 4) {
                centerType[centerNo] = "CH-ACID, RCHX=O" + endstring; // C=X=O
            }
            else if (carmod == 5) {
                centerType[centerNo] = PKACENTERS_CH_ACID[30] + endstring; // C=N
            }
            else {
                // Modifier 0 or any value outside 1 to 5 gives the C=O base, so this id never
                // keeps the default.
                centerType[centerNo] = PKACENTERS_CH_ACID[27] + endstring; // C=O
            }

        }
        else if (dStat == 705) { //RC=C-C=O  gamma ketonic carbanion

            centerType[centerNo] = PKACENTERS_CH_ACID[16];
        }
        else if (dStat == 101) { // RNHCO-CH

            // Amide-type CH by carrier. 16 and 15 give the RNHCO-CH-R ring forms; 222, 22, 21 and
            // 211 give the Ph-NCO-CH-NCO forms; 23, 233 and 20 give the RNHCO-CH-CONHR forms.
            // Entries 43 and 46 hold the same text. Other carriers keep the default.
            if (carrier == 16) {
                centerType[centerNo] = PKACENTERS_CH_ACID[17];
            }
            else if (carrier == 15) {
                centerType[centerNo] = PKACENTERS_CH_ACID[18];
            }
            else if (carrier == 222) {
                centerType[centerNo] = PKACENTERS_CH_ACID[43];
            }
            else if (carrier == 22) {
                centerType[centerNo] = PKACENTERS_CH_ACID[44];
            }
            else if (carrier == 21) {
                centerType[centerNo] = PKACENTERS_CH_ACID[45];
            }
            else if (carrier == 211) {
                centerType[centerNo] = PKACENTERS_CH_ACID[46];
            }
            else if (carrier == 23) {
                centerType[centerNo] = PKACENTERS_CH_ACID[47];
            }
            else if (carrier == 233) {
                centerType[centerNo] = PKACENTERS_CH_ACID[48];
            }
            else if (carrier == 20) {
                centerType[centerNo] = PKACENTERS_CH_ACID[49];
            }
        }
        else if (dStat == 510) { // ARNN+ DIAZONIUM CATION

            centerType[centerNo] = PKACENTERS_CH_ACID[19];
        }

        else if (dStat == 520) { //R-CH2-R

            // Methylene CH by carrier: 30 gives R-CH2-R, 5 gives Ar-CH2-Ar and 10 gives Ar-CH2-R,
            // while 20 is resolved below. Other carriers keep the default.
            if (carrier == 30) {
                centerType[centerNo] = PKACENTERS_CH_ACID[20];
            }
            else if (carrier == 5) {
                centerType[centerNo] = PKACENTERS_CH_ACID[21];
            }
            else if (carrier == 20) {
                // For carrier 20, the length of this atom's cHtab row decides the label. Length 2
                // gives R-CH, length 3 gives R-CH=CH2, and any other length gives X-CH2-R.
                int len = pkalc.cHtab[atomIndex].length;

                if (len == 2) { // cyklopropil-anion

                    centerType[centerNo] = PKACENTERS_CH_ACID[34];
                }
                else if (len == 3) {
                    centerType[centerNo] = PKACENTERS_CH_ACID[35];
                }

                else {
                    centerType[centerNo] = PKACENTERS_CH_ACID[22];
                }
            }

            else if (carrier == 10) {
                centerType[centerNo] = PKACENTERS_CH_ACID[23];
            }
        }

        else if (dStat == 522) { // ylide

            // Ylide subtype from column 3: the values 15, 10, 25, 30, 35, 40 and 45 map in that
            // order to entries 36 to 42. Other values keep the default.
            ry = pkalc.pkaAcidType[atomIndex][3];

            if (ry == 15) { // PYRYLIUM

                centerType[centerNo] = PKACENTERS_CH_ACID[36];
            }
            else if (ry == 10) {

                centerType[centerNo] = PKACENTERS_CH_ACID[37];

            }
            else if (ry == 25) {

                centerType[centerNo] = PKACENTERS_CH_ACID[38];

            }
            else if (ry == 30) {

                centerType[centerNo] = PKACENTERS_CH_ACID[39];

            }
            else if (ry == 35) {

                centerType[centerNo] = PKACENTERS_CH_ACID[40];

            }
            else if (ry == 40) {

                centerType[centerNo] = PKACENTERS_CH_ACID[41];

            }
            else if (ry == 45) {

                centerType[centerNo] = PKACENTERS_CH_ACID[42];
            }

        }

    }

    //
    private void setHaloAcidicCenter(int atomIndex, int centerNo) {

        // Halogen hydride codes 1 to 4 map to HF, HCl, HBr and HI. Any other code keeps the
        // default.
        int dStat = pkalc.pkaAcidType[atomIndex][0];
        centerType[centerNo] = "NOT AVAILABLE";


        if (dStat == 1) { // HF

            centerType[centerNo] = PKACENTERS_XH_ACID[0];

        }
        else if (dStat == 2) { // HCl

            centerType[centerNo] = PKACENTERS_XH_ACID[1];

		}
        else if (dStat == 3) { // HBr

            centerType[centerNo] = PKACENTERS_XH_ACID[2];

		}
        else if (dStat == 4) { // HI

            centerType[centerNo] = PKACENTERS_XH_ACID[3];
		}

	}

}
