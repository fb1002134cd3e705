package solrato;

/**
 *
 Represents a the abstract aspect of actions made on the java reflexion API
 Requirement are similar to Actions as in the Command pattern.

 */
public interface Requirement {

	/**
	 * Apply the requirement. Behaviour is undefined if the requirement has the
	 * precedent target object that does not match the required resource.
	 *
	 * @throws exception
	 *             according to implementation
	 */
	void apply() throws Exception;

	/**
	 * Restore target object status. Faut que ca soit la fonction inverse de
	 * apply() ==> PEUT ETRE VIDE
	 *
	 * @throws Exception
	 *
	 */
	void restore() throws Exception;

	/**
	 * Check for equality between this requirement and parameter. Requirements
	 * are equal if they have the same precedent target object and the same
	 * required resource.
	 *
	 * @return true if this is the same requirement, false otherwise.
	 */
	boolean equals(Object that);

}
