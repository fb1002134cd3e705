package solrato;

import java.util.Stack;
import java.util.Vector;

/**
 * Runs one region's state machine. A switch restores the requirements of the states being left and
 * applies those of the states being entered. A subregion also knows its parent manager and the
 * parent state it lives in.
 */
public class RegionManager {

	// private
	private StateMachine machine;

	private RegionManager parentRegionManager = null;

	private String parentState = null;
	
	private String name;
	
	// during state setup, no further setState should be executed
	// so we must forbid recursive changing states
	private boolean inProcess = false;

    // state activated when the region becomes active
    private String initialState = "root";

	public RegionManager(String name) {
		this.name = name;
		this.machine = new StateMachine(this);
	}
	
	/**
	 * The parent state gets a requirement setting ActiveStatus to 1. Entering that state activates
	 * this region, and leaving it restores the earlier status.
	 */
	RegionManager(String name, String parentState, RegionManager rm) throws Exception {
		this.name = name;
		this.parentState = parentState;
		this.parentRegionManager = rm;
		this.machine = new StateMachine(this);
		State s = this.parentRegionManager.getStateByName(parentState);
		assert s!=null: "state must have been defined before used";
		// TODO : rework
		s.addRequirement(new ReqJavaBeansField(this,"ActiveStatus",1));
	}
	
	/**
	 * 1 enters the initial state; any other value moves the machine to its stopped state.
	 */
	public void setActiveStatus(int status) throws Exception {
		// activation
		if (status==1) this.setState(this.initialState);
		// deactivation
		else this.setState(this.machine.getStoppedState().getName());
	}
	
	public int getActiveStatus() {
		if (this.machine.isStopped()) return 0;
		else return 1;
	}
	
	/**
	 * (Re)activate subregion machines if needed.
	 * Propagate until the last stopped subregion too.
	 */
	private void ensureState(String n) throws Exception {
		
		// if not null, then we are in a subregion
		if (this.parentState!=null) {
			// propagate to parents
			this.parentRegionManager.ensureState(this.parentState);
		}
		
		// Parents are handled first, so outer regions are already in their owning states. Nothing
		// changes when the target is current or one of its ancestors.
		State target = this.machine.getState(n);
		// if the state is already running, do nothing
		if (target == this.machine.getCurrentState()) return;
		
		// if the target is an ancestor of the current state, it is already active
		State anc = this.computeCommonAncestor(this.machine.getCurrentState(), target);
		if (anc == target) return;
		this.setState(n);
	}

	// API (void)
	public void setState(String n) throws Exception {
		// Calls made while requirements are being applied are dropped, not queued.
		if (this.inProcess) return;
		this.inProcess = true;

		State target = this.machine.getState(n);
		assert target != null: "target state "+this.getName()+"::"+n+" does not exist";
		
		// Without assertions, the flag is cleared before throwing so later switches are not
		// blocked.
		if (target == null) {
			this.inProcess = false;
			throw new Exception("target state "+this.getName()+"::"+n+"does not exist");
		}
		
		// A requirement that throws ends the switch but does not block later ones.
		try {
			// TODO : bug when null ?
			// TODO : this can make some recursion
			if ((this.parentState!=null)&&(target != this.machine.getStoppedState())) {
				// we are in a subregion
				// we may need to 'reactivate'
				this.parentRegionManager.ensureState(this.parentState);
			}
			// Only states below the common ancestor change. For example, moving from A.B to A.C
			// restores B's requirements and applies C's, leaving A's untouched.
			State ancestor = this.computeCommonAncestor(this.machine.getCurrentState(), target);
			Vector<Requirement> toundo = this.makeReqUndoVector(this.machine.getCurrentState(), 
					ancestor);
			Vector<Requirement> todo = this.makeReqDoVector(target, 
					ancestor);

			// undo requirements
			for (int i = 0; i < toundo.size(); i++) {
				// The undo list runs from the current state upward, so inner requirements are restored
				// before outer ones.
				toundo.get(i).restore();
			}
			// do requirements
			for (int i = todo.size() - 1; i >= 0; i--) {
				// The do list was built from the target upward. Iterating backwards applies outer
				// states before inner ones.
				todo.get(i).apply();
			}

			this.machine.setCurrentState(target);
		} finally {
			this.inProcess = false;
		}
	}
	
	public void setState(State target) throws Exception {
		this.setState(target.getName());
	}
	
	public void reset() throws Exception {
		this.setState("root");
	}
	
	public String getState() {
		return this.machine.getCurrentState().getName();
	}

	// private
	private Vector<Requirement> makeReqDoVector(State s, State ancestor) {
		if (s == null)
			return null;

		Vector<Requirement> ret = new Vector<Requirement>();
		for (; s != ancestor; s = s.getParent()) {
			Stack<Requirement> v = s.getRequirementStack();
			for (int i = 0; i < v.size(); i++) {
				ret.addElement(v.elementAt(i));
			}
		}
		return ret;
	}

	private Vector<Requirement> makeReqUndoVector(State s, State ancestor) {
		Vector<Requirement> ret = new Vector<Requirement>();
		for (; s != ancestor; s = s.getParent()) {
			Stack<Requirement> v = s.getRequirementStack();
			for (int i = 0; i < v.size(); i++) {
				ret.addElement(v.elementAt(i));
			}
		}
		return ret;
	}

	/**
	 * The first ancestor of s1 that is also an ancestor of s2 is the nearest common one. States in
	 * separate trees throw.
	 */
	private State computeCommonAncestor(State s1, State s2) throws Exception {
		// no explicit null checks on s1 / s2
		for (State f1 = s1; f1 != null; f1 = f1.getParent()) {
			for (State f2 = s2; f2 != null; f2 = f2.getParent()) {
				if (f1 == f2)
					return f1;
			}
		}
		// reached only if nothing was found
		throw new Exception(
				"computeCommonAncestor : no common ancestor for state "
						+ s1.getName() + " and state " + s2.getName());
	}

    /**
     * Meant for a stopped machine. Only the given state's own requirements are applied, not its
     * ancestors'.
     */
    private void setActiveState(State s) throws Exception {
		assert this.machine.isStopped()
                : s.getName()+": cannot activate a running state machine";

		// hack
		this.machine.setCurrentState(s);

		for (int i = 0; i < s.getRequirementStack().size(); i++) {
			s.getRequirementStack().get(i).apply();
		}
	}

    /**
     * Root is activated first. An initial state other than root is then entered through a normal
     * switch.
     */
    public void start() throws Exception {
        this.setActiveState(this.machine.getRootState());

        String initial = this.getInitialState();
        if(initial != this.getRootState().getName())
            this.setState(initial);
    }

	public void setActiveState(String n) throws Exception {
		this.setActiveState(this.machine.getState(n));
	}

	/**
	 * Just returns true if the requirement collection contains a requirement
	 * of the same class equal to r
	 * 
	 */
	private boolean contains(Vector<Requirement> v, Requirement r) {
		// Matches by exact class and equals, stopping at the first hit.
		boolean found = false;
		for (int i = 0; i < v.size() && found == false; i++) {
			if (v.get(i).getClass().equals(r.getClass())
					&& v.get(i).equals(r)) {
				found = true;
			}
		}
		return found;
	}

    // API TODO put behind encapsulation boarder

    public State createRootState(String name) throws StateMachine.BadRootStateException {
        // The region becomes active in its root state, whatever its name, unless initial() chooses
        // another.
        State root = this.machine.createState(name);
        this.initialState = name;
        return root;
    }

    public State createState(String name, State parent) {
        return this.machine.createState(name, parent);
    }

    public State createState(String name,String parent) {
        return this.machine.createState(name, parent);
    }

    public State getStateByName(String name) {
        return this.machine.getState(name);
    }

    public String getName() {
		return this.name;
	}
	
	public State endSubRegion(String name) {
		assert (name == null || name.equals(this.getName()));
		// Returns the parent state that owns this region, so building resumes there.
		return this.parentRegionManager
                .machine.getState(this.parentState);
	}

    public State endSubRegion() {
        return this.endSubRegion(null);
    }

	 void setParentRegionManager(String name, RegionManager rm) throws State.DuplicateRequirementException {
		// Attaches an existing manager. The requirement added to the parent state activates this
		// region on entry.
		assert this.parentRegionManager == null : "repeating a subregion attachment";
		this.parentState = name;
		this.parentRegionManager = rm;
		
		// TODO : rework to JavaBeans property
		State s = this.parentRegionManager.getStateByName(this.parentState);
		assert s != null : "state must have been defined before used";
		try {
			s.addRequirement(new ReqJavaBeansField(this, "ActiveStatus", 1));
		} catch (ReqJavaBeansField.JavaBeansAccessorException e) {
			assert false : "must not happen";
		}
	}

    /**
     * Sets the state activated when the region becomes active.
     */
    public void setInitialState(String name) {
        this.initialState = name;
    }

    public String getInitialState() {
        return this.initialState;
    }

    StateMachine getStateMachine() {
        return this.machine;
    }

    State getRootState() {
        return this.machine.getRootState();
    }
}
