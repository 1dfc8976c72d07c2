package beldetia.calculations;

/**
 * These codes are plain int tags with no enum behind them, and several values repeat. For example,
 * CONH2 is 200 while PhCONH2 and ESTER_ROR are both 500, so a switch that holds both would not
 * compile and an equality test cannot tell them apart.
 */
public class BasicAtomicFunctionals {

  /**
   * Functional groups tied to carbon atoms.
   */

	// Keto functional rule, nonaromatic version
	public static final int KETO=1; 
	// Eszter functional rule, nonaromatic version
	public static final int ESTER=2; 
	// Alkoxy functional rule, nonaromatic version
  public static final int ALKOXY=3;
  // Nitrogroup functional rule
  public static final int NO2=100; 
  // Carbamoyl functional rule
  public static final int CONH2=200;
  // Precarbamoyl functional rule
  public static final int PRECONH2=250;
  // Carboxyl functional rule
  public static final int CARBOXYL=300;
  // Precarboxyl functional rule
  public static final int PRECARBOXYL=350;
  // Cyano functional rule
  public static final int CYANO=400;
  // PhC(O)NH2, where Ph is alkoxy, alkyl or hydrogen
  public static final int PhCONH2=500;
  // aliphatic carbamate
  public static final int CARBAMOYL=600;
  // aryl carbamate
  public static final int PhCARBAMOYL=700;
  // RNHSO2
  public static final int RNHSO2=800;
  // ROH
  public static final int ROH=900;
  // RNH2
  public static final int RNH2=950;
  // ROR
  public static final int ROR=1000;
  // ArOAr
  public static final int ArOAr=1100;
  // RNO
  public static final int RNO=1200;
  // ArNO2
  public static final int ARNO2=1300;
  // halogen, which can connect only to nitrogen or methane rooted structures
  public static final int HALOGEN=1400;
  // amidine group
  public static final int AMIDINE=1500;
  // pre A
  public static final int PREAMIDINE=1550;
  // guanidine group
  public static final int GUANIDINE=1600;
  // imideslike
  public static final int IMIDLIKE=1700;
  // oximethyleter
  public static final int OXYM=1800;
  // hydrazide
  public static final int HYDRAZIDE=1820;
  // OXYM in the ester
  public static final int OXYM_ESTER=1830;
  // Alken
  public static final int ETIN=1840;
  // pyrrolidine-cation pre
  public static final int PYRCATION=1870;
  // ylide
  public static final int YLIDE=1880;
  // ylide-NO2
  public static final int YLIDENO2=1890;
  // ylide-NMe3
  public static final int YLIDE_TMAO=1900;

  /**
   * Functional groups tied to sulfur atoms.
   */
    
  public static final int CARBAMIDE=10;
  /**
   * The sulfur-tied block reuses the small range 10 to 24. Keep it apart from KETO, ESTER and
   * ALKOXY (1 to 3) if both sets are tested in one place.
   */
  public static final int THIOAMIDE=11;
  public static final int THIOCARBAMIDE=12;
  public static final int AMIDE=13;
  public static final int COOR=14;
  public static final int ARNHCOOR=15;
  public static final int RNHCOOR=16;
  public static final int CARBACID=17;
  public static final int THIOKETO=18;
  public static final int SULFATEESTER=19;
  public static final int PHOSPHATEESTER=20;
  public static final int OKETO=21;
  public static final int CSOR=22;
  public static final int AROR=23;
  public static final int ARACYANO=24;
  
  /**
   * Values here sit between the other groups: SULFONAMIDE 850 lies between RNHSO2 800 and ROH 900.
   * Check a new value against every constant in the class before adding it.
   */
  public static final int SULFONAMIDE=850;
  public static final int PRE_AMIDE=870;
  public static final int DIAZA=875;
  public static final int ANILINELIKE=880;
  public static final int RNO_PLUS=2200;
  public static final int VINIL=2500;

  // secondary functional groups
  // RCONHR
  public static final int RCONHR=409; 
  // RCONHCOR 
  public static final int RCONHCOR=410;
  // RNHCONHR
  public static final int RNHCONHR=411;
  // ser-ar-aester
  public static final int SEMIARAESTHER=412;
  // semi-ar-carbazid
  public static final int SEMIARACARBAZID=420;
  // aldehyde
  public static final int ALDEHYDE=421;
  // sulfonate-ester 
  public static final int RSO2=422; 
  // COOR, ROR  
  public static final int ESTER_ROR=500;
  // primer aromatic amino functional group
  public static final int ArNH2=550;
  // secondary aromatic amino functional group
  public static final int ArNHAr=570;
  // nitronic acid 
  public static final int NITRONICACID=600;
  // RSO3H
  public static final int RSO3H=700;
  // preRSO2
  public static final int PRE_RSO2=800;

  // protonated 800 protected groups: RNH3+ and ArNH3+
  public static final int PROTONATED=900;
  // perhaps phenol-like
  public static final int PHENOLLIKE=950;
  // deprotonated 800
  public static final int DEPROTONATED=1000;
  
  // AromaKetoneLike
  public static final int ARA_KETO=1100;
  // H3PO4
  public static final int H3PO4=3000;
  
  // isyocianate root
  public static final int ISOCYANATE=3100;
  // ketene root
  public static final int KETENEROOT=3200;
  // maybe a semisulfonamide or a sulfonester
  public static final int SEMI_RSO2=3500; 
  // diaza cation root 
  public static final int DIAZONIUM_CATION=3600;
  // diaza R-N=N+=CH2 root
  public static final int DIAZOMETHAN=3650;
  // hydroxamate system OR_RCONHO- minimized to OR. 
  public static final int HYDROXAMIACID_OR=3700;
  // aromatic diaza root
  public static final int ARADIAZA=3800; 
  // anion_nucleofil
  public static final int PYRRNO=4000;
  // aciton_like cation, no aromatic, bond to: CArcd and (N or H)
  public static final int ACETONLIKE=4500;
  // N methyl pyrolidin like cation
  public static final int NMEPYRCATION=5000; 
  
  // azide 
  public static final int AZIDE=6000;
  // azide cation
  public static final int AZIDONIUM=6500; 
  // protonated =N-N root
  public static final int PROTONATED_NO2=7000;
  // protonated pyrrolidone O
  public static final int PROTONATED_PYRRNO=7200; 
  
  // protonated PYR_TMAO
  public static final int PROTONATED_TMAO=7500;
  
  // isoesteres
  public static final int ISOSTER=8000;
  // and their precursors
  public static final int PRE_ISOSTER=9000;
}
