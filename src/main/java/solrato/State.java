/*
 * A named state holding a stack of requirements, optionally linked to a parent state, and tied to
 * the StateMachine that owns it. Requirements are pushed in order, and a second one of the same
 * runtime class that equals an existing one is refused. The region manager is fetched from the
 * owning machine rather than stored here.
 */
package solrato;

import java.util.Iterator;
import java.util.Stack;

/**
 * Represents the code corresponding to the diagram.
 *
 * @see StateMachine
 */

public class State {
	public Iterator<Requirement> createIterator() {
		// Stack iterates from the bottom, so requirements come out in the order they were added.
		return requirements.iterator();
	}

	class RequirementStack extends Stack<Requirement> {
		private static final long serialVersionUID = 1L;
	}

	private String name = null;
	private State parent = null;
	private RequirementStack requirements = new RequirementStack();
	private StateMachine stateMachine;

	/**
	 * The only constructor without assertions and without a parent, as used for the machine's
	 * stopped state.
	 */
	public State(String name, StateMachine sm) {
		this.name = name;
		this.stateMachine = sm;
	}

	public State(String name, State parent, StateMachine sm) {
		assert name != null && !name.isEmpty() : "State name cannot be null or null string";
		assert parent != null : "Parent state cannot be null";
		assert sm != null : "State machine cannot be null";
		this.name = name;
		this.parent = parent;
		this.stateMachine = sm;
	}

	public State(String name, String parent, StateMachine sm) {
		assert name != null && !name.isEmpty() : "State name cannot be null or null string";
		assert parent != null && !parent.isEmpty() : "Parent state name cannot be null or null string";
		assert sm != null : "State machine cannot be null";
		this.name = name;
		// The parent is looked up by name in the machine, so it must already be registered.
		this.parent = sm.getState(parent);
		assert this.parent != null : "Parent state " + parent + " not found";
		this.stateMachine = sm;
	}

	class DuplicateRequirementException extends Exception {
	}

	public void addRequirement(Requirement req) throws DuplicateRequirementException {
		for (Iterator<Requirement> iterator = this.requirements.iterator();
				iterator.hasNext();) {
			Requirement r = iterator.next();
			// Both the runtime class and equals must match, so requirements of different classes
			// never count as duplicates.
			if (r.getClass() == req.getClass() && r.equals(req)) {
				// With assertions enabled this fires before the exception is thrown.
				assert false : "Duplicate requirement " + req;
				throw new DuplicateRequirementException();
			}
		}
		requirements.push(req);
	}

	public String getName() {
		return this.name;
	}

	public State getParent() {
		return parent;
	}

	public void setParent(State parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live stack, so changes made through it bypass the duplicate check.
	 */
	public RequirementStack getRequirementStack() {
		return this.requirements;
	}

	public String toString() {
		return "State: " + this.getName();
	}

	public RegionManager getRegionManager() {
		return this.stateMachine.getRegionManager();
	}

	public StateMachine getStateMachine() {
		return this.stateMachine;
	}
}
