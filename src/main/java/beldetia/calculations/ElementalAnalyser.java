/*
 * Exposes elemental-analysis queries on a molecule by forwarding each call unchanged to one
 * ElementalAnalysisCalc held for the life of the object. A molecule is set first through one of
 * the setMolecule overloads, from a string, a MoleculeGraph or a Smolecule. The counts, masses,
 * formulas and compositions asked for afterwards all come from that shared calculator, so they
 * describe whichever molecule it currently holds.
 */
package beldetia.calculations;

import beldetia.core.calculations.ElementalAnalysisCalc;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Smolecule;

public class ElementalAnalyser
{ ElementalAnalysisCalc elemanal = new ElementalAnalysisCalc();

  public ElementalAnalyser()
  {}

  public Smolecule getSmolecule()
  { return elemanal.getSmolecule();
  }

  /**
   * Declares IllegalArgumentException; nothing is caught here, so whatever the calculator throws
   * reaches the caller directly.
   */
  public void setMolecule(String molecule) throws IllegalArgumentException
  { elemanal.setMolecule(molecule);
  }

  public void setMolecule(MoleculeGraph molecule)
  { elemanal.setMolecule(molecule);
  }

  /**
   * Marked deprecated, yet it forwards to the same calculator as the other overloads.
   */
  @Deprecated
  public void setMolecule(Smolecule molecule)
  { elemanal.setMolecule(molecule);
  }

  public int atomCount()
  { return elemanal.atomCount();
  }

  public int atomCount(int element)
  { return elemanal.atomCount(element);
  }

  public int atomCount(int element, int isotope)
  { return elemanal.atomCount(element, isotope);
  }

  public double mass()
  { return elemanal.mass();
  }

  public int massPrecision()
  { return elemanal.massPrecision();
  }

  public double exactMass()
  { return elemanal.exactMass();
  }

  public int exactMassPrecision()
  { return elemanal.exactMassPrecision();
  }

  public String formula()
  { return elemanal.formula();
  }

  public String formula(int fmt)
  { return elemanal.formula(fmt);
  }

  public String isotopeFormula()
  { return elemanal.isotopeFormula();
  }

  public String isotopeFormula(boolean merge)
  { return elemanal.isotopeFormula(merge);
  }

  /**
   * The dot-disconnected variants call their own calculator methods instead of being assembled
   * from formula() in this class.
   */
  public String dotDisconnectedFormula() {
    return elemanal.dotDisconnectedFormula();
  }

  public String dotDisconnectedIsotopeFormula() {
    return elemanal.dotDisconnectedIsotopeFormula();
  }

  public String dotDisconnectedIsotopeFormula(boolean merge) {
    return elemanal.dotDisconnectedIsotopeFormula(merge);
  }

  public String composition(int type)
  { return elemanal.composition(type);
  }

  public String isotopeComposition(int type)
  { return elemanal.isotopeComposition(type);
  }

  public String isotopeComposition(int type, boolean merge)
  { return elemanal.isotopeComposition(type, merge);
  }
}
