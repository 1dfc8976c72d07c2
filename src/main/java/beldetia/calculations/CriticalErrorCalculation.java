package beldetia.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * Computes whether the molecule contains critical errors. Critical errors are such parameters of the input structure likely to cause serious errors in other calculations performed on the structure. For examples a valency 5 C atom can be considered a critical error.
 * The calc method returns true in case of critical error. The cite of the error isn't provided, and one big error might generate many smaller errors. E.g. valency 5 C with 4 H will report as critical error valency 4 mistake.
 */
public final class CriticalErrorCalculation {
	private CriticalErrorCalculation() {
	}

	/**
	 * Search critical errors in the molecule.
	 */
	public static boolean calculate(final Molecule mol) {
		// A missing molecule is treated as a critical error and not as an exception.
		if (mol == null) {
			return true;
		}
		boolean ret = false;
		MolAtom atom;
		int atno;
		final int n = mol.getAtomCount();

		for (int i = 0; i < n; i++) {
			atom = mol.getAtom(i);
			atno = atom.getAtno();
			if (atom.hasValenceError()) {
				final int v = atom.getValence();
				if (atno == 1) {
					ret = true;
				} else if (atno <= 10 && v > 4) {// C, N, O
					if (!isRNO(atom)) {
						ret = true;
					}
				} else if (atno > 10 && v > 8) {
					ret = true;
				} else {
					// The remaining valence errors count only on non-metals. Metals are allowed
					// unusual valences here.
					if (!isMetal(atno, atom)) { // correct metal valency
						ret = true;
					}
				}
			} else { //tetravalent nitrogen
				if (atno == 7) {
					final int c = atom.getCharge();
					if (c < 0) {
						 // An anionic nitrogen must keep its substituents plus charge at 3 or
						 // fewer. For example, a charge of -1 with 1 hydrogen and 2 bonds gives 4,
						 // which is flagged.
						 int nc = -1 * c;
						 int hc = atom.getImplicitHcount();
						 int bc = atom.getBondCount();
						 if ((hc + nc) + bc > 3) { // charged nitrogen
							 ret = true;
						 }
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Likely metal or not.
	 */
	protected static boolean isMetal(final int atom, final MolAtom atomo) {
		// More than six bonds always counts as not a metal, whatever the element.
		if (atomo.getBondCount() > 6)  {
			return false;
		}

		if (atom >= 5 && atom <= 9) {
			return false;  //B, C, N, O, F - not metal
		} else if (atom >= 14 && atom <= 17) {
		  return false; //Si, P, S, Cl
		}

		else if (atom >= 33 && atom <= 35) {
			return false; //As, Se, Br
		} else if (atom >= 52 && atom <= 53) {
			return false; //Te, I
		} else if (atom >= 84 && atom <= 85) {
			return false; //Po, At
		}
		return true;
	}

	/**
	 * Returns true if the atno is 1, so it is a hydrogen or deuterium.
	 */
	protected static boolean isHydron(final int atom) {
		if (atom == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Is R-N=O or R-N oxid
	 */
	private static boolean isRNO(MolAtom atom) {
	  if (atom.getAtno() == 7) {
	    int bc = atom.getBondCount();
	    for (int i = 0; i < bc; i++) {
	      // Only bond type 2 is tested, and the partner atom is not checked.
	      if (atom.getBond(i).getType() == 2) {
	        return true;
	      }
	    }
	  }
	  return false;
	}

	/**
	 * Search H valence error of H atom. If the molecule has H atom with valency 2 the method return true.
	 */
	protected static boolean hasHValenceError(final Molecule mol) {
		final int n = mol.getAtomCount();
		for (int i = 0; i < n; i++) {
			final MolAtom atom = mol.getAtom(i);
			if (atom.getAtno() == 1) {
				// Hydrogen with more than one bond is flagged.
				if (atom.getBondCount() > 1) {
					return true;
				}
			}
		}
		return false;
	}
}
