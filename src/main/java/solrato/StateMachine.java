/*
 * Keeps every state both in a name-keyed table and in a list in registration order. The
 * constructor creates and registers a stopped state and makes it current. Exactly one root state
 * can then be created, with the stopped state as its parent, and further states are attached to a
 * parent given as an object or by name. isStopped reports whether the current state is still that
 * stopped state.
 */
package solrato;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

/**
 *
 * Represents the finite state machine. The state machine is the main object
 * containing every state object.
 *
 *
 */

public class StateMachine {
	private RegionManager regionManager;
	private Hashtable<String, State> states = new Hashtable<String, State>();
	private Stack<State> stateStack = new Stack<State>();
	private State stoppedState;
	private State rootState;
	private State currentState;

	public Iterator<State> createIterator() {
		// Yields states in registration order, starting with the stopped state.
		return stateStack.iterator();
	}

	/**
	 * Creates the root state, whose parent is the stopped state.
	 *
	 * @param name
	 *            Nom de l'état.
	 * @return L'état créé.
	 * @throws BadRootStateException
	 *             if a root state already exists.
	 */
	public State createState(String name) throws BadRootStateException {
		// A second call fails, whatever the name.
		if ((rootState != null))
			throw new BadRootStateException(name);
		rootState = new State(name, stoppedState, this);
		this.addState(rootState);
		return rootState;
	}

	public class BadRootStateException extends Exception {
		public BadRootStateException(String name) {
			// The message reads the existing root's name, which is set because the exception is
			// raised only once a root exists.
			super("State " + name + "cannot be a root state, since "
					+ StateMachine.this.rootState.getName() + " is already declared.");
		}

	}

	public State getState(int index) {
		// Index 0 is always the stopped state, registered in the constructor.
		return this.stateStack.get(index);
	}

	public State getState(String name) {
		return states.get(name);
	}

	public State createState(String name, State parent) {
		State ret = new State(name, parent, this);
		this.addState(ret);
		return ret;
	}

	public State createState(String name, String parent) {
		// An unknown parent name gives a null parent, which the State constructor's assertion
		// rejects when assertions are enabled.
		return this.createState(name, this.getState(parent));
	}

	public StateMachine(RegionManager regionManager) {
		this.regionManager = regionManager;
		stoppedState = new State("@@stoppedState@@", this);
		addState(stoppedState);
		currentState = stoppedState;
	}

	public void addState(State s) {
		// Reusing a name replaces the table entry while the list keeps both states; Hashtable
		// rejects a null name with NullPointerException.
		states.put(s.getName(), s);
		stateStack.add(s);
	}

	public State getCurrentState() {
		return currentState;
	}

	public void setCurrentState(State s) {
		currentState = s;
	}

	public State getRootState() {
		return this.rootState;
	}

	public State getStoppedState() {
		return stoppedState;
	}

	public boolean isStopped() {
		// Compares by identity with the stopped state, so a different state with the same name
		// does not count.
		if (this.currentState == this.stoppedState) {
			return true;
		} else {
			return false;
		}
	}

	public RegionManager getRegionManager() {
		return regionManager;
	}
}
