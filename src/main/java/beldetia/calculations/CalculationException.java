package beldetia.calculations;

/**
 * Exception used by Calculation classes.
 * Thrown when the calculation cannot be finished because of exceptional situations.
 */
public class CalculationException extends RuntimeException {

	/**
	 * The class is serializable through RuntimeException and has only a message constructor.
	 */
	private static final long serialVersionUID = 1L;

	public CalculationException(String msg){
		super(msg);
	}

}
