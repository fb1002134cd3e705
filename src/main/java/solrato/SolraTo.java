/*
 * Builds a hierarchical state machine through chained calls and attaches requirements to the state
 * being defined. The field current is a cursor: STATE_ creates a child of it and moves onto it,
 * _STATE moves back to the parent, REGION_ attaches a sub-region to it and moves into that
 * region's root, and _REGION returns to the state that opened the region. on_ collects target
 * objects into a context list, and the name-only req, set and reset forms apply to each of them
 * until _on clears the list. Region managers are kept by name so that later references can find
 * them again.
 */
package solrato;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

public class SolraTo {

	// ###########################################################################
	// ###########################################################################
	// private data

	private ArrayList<Object> context = new ArrayList<Object>();
    /**
     * Keyed by region name. The constructor registers the main region and createSubRegion
     * registers sub-regions; getRegion and createSubRegion look names up here.
     */
    private Hashtable<String, RegionManager> regionManagers = new Hashtable<String, RegionManager>();

	// ###########################################################################
	// ###########################################################################
	// members
	
	public class BadClosingException extends java.lang.RuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * n1 is the name of the state or region that is open, and n2 is the name passed to the
		 * closing call.
		 */
		String n1, n2;

		public BadClosingException(String n1, String n2) {
			super();
			this.n1 = n1;
			this.n2 = n2;
		}

		public String toString() {
			String msg = "This occurs because when closing a state or region, a name mismatch exists between the opening "
					+ "and closing.\n"
					+ "A common mistake is to permute opening (e.g. STATE_) and closing (_STATE) functions.\n"
					+ "initial name: " + n1 + "\n" + "ending name: " + n2
					+ "\n\n";

			return super.toString() + "\n" + msg;

		}
	}

	public class BadParentException extends java.lang.RuntimeException {
		private static final long serialVersionUID = 1L;

		/**
		 * Thrown by endState when the cursor state has no parent, as when _STATE is called on a
		 * root state.
		 */
		String n;

		public BadParentException(String n) {
			super();
			this.n = n;
		}

		public String toString() {
			String msg = "Bad Parent Exception\n"
					+ "This occurs when closing more states or regions than were opened.\n"
					+ "Region name: " + n + "\n\n";

			return msg + super.toString();

		}
	}

	// ###########################################################################
	// ###########################################################################
    // Helper with deferred creation

    public SolraTo(State root) {
        // The main region is registered under its own name, so a later set(target, region, state)
        // can reach the same manager that start() runs.
        this.current = root;
        RegionManager rm = root.getRegionManager();
        this.regionManagers.put(rm.getName(), rm);
    }

    /**
     * Starts the region that owns the cursor state. After balanced closing calls the cursor is
     * back in the main region, because each _REGION returns to the opening state and each _STATE
     * returns to its parent.
     */
    public SolraTo start() throws Exception {
        this.current.getRegionManager().start();
        return this;
    }

    /**
     * A name that is not registered gets a new RegionManager that is not stored, so two calls with
     * the same unknown name return different managers, neither tied to the built machine.
     */
    public RegionManager getRegion(String name) {
        if (regionManagers.containsKey(name)) {
            return regionManagers.get(name);
        } else {
            return new RegionManager(name);
        }
    }

	/**
	 * createRootState also sets the initial state to the root's name, so this call only takes
	 * effect if it comes after the region has been opened.
	 */
	public SolraTo initial(String n) {
		this.current.getRegionManager().setInitialState(n);
		return this;
	}
	
	public SolraTo req(Object target, String name, Object value) throws Exception  {
		this.current.addRequirement(new ReqJavaBeansField(target, name, value));
		return this;
	}

	public SolraTo req(String name, Object value) throws Exception  {
		assert this.context.size() != 0 :
            "No objects in context, " +
            "probably a missing 'on' clause, " +
            "or a missing target 'object' parameter";
		// The assertion above is checked only when assertions are enabled; otherwise an empty
		// context makes this loop add nothing.
		for (Object target : this.context)
			this.req(target, name, value);
		return this;
	}

	public SolraTo met(Object target, Object object, String fname, Object ... params) 
			throws Exception {
		
		// ReqCallback casts target to AbstractButton, so target must be a button. The varargs
		// params become the call's arguments, and their runtime classes choose the method
		// overload.
		this.current.addRequirement(new ReqCallback(target, new MethodCall(object,fname,params)));
		return this;
	}

	public SolraTo lis(Object target, Class<?> kind, Object listener) 
			throws Exception  {
		
		this.current.addRequirement(new ReqListener(target, kind, listener));
	
		return this;
	}

	// ########################################### SETTERS

    public SolraTo set(Object target, String region, String state) throws Exception  {
        // Registers a button callback that, when fired, switches the named region to state. The
        // region is looked up now, so it must already be registered to reach the manager the machine
        // uses.
        this.current.addRequirement(new ReqCallback(
                target, new MethodCall(this.getRegion(region),"setState",state)));

		return this;
	}

    /**
     * Unlike req(String, Object), an empty context is reported by throwing, whether or not
     * assertions are enabled.
     */
    public SolraTo set(String region, String state) throws Exception {
        if (this.context == null || this.context.size() == 0) {
            throw new NullPointerException("Enclosing on_() _on() calls are required to use this function");
        }

        for (Object target : this.context)
            this.set(target, region, state);
        return this;
    }

    public SolraTo set(Object target, String state) throws Exception  {
        // The MethodCall is bound at build time to the manager of the cursor's region. Because
        // state is a String, the lookup resolves setState(String) and not setState(State), so a
        // button click switches that region to the named state.
        this.current.addRequirement(new ReqCallback(
				target, new MethodCall(this.current.getRegionManager(), "setState", state)));

		return this;
	}

	public SolraTo set(String state) throws Exception {
		if (this.context == null || this.context.size() == 0) {
            throw new NullPointerException("Enclosing on_() _on() calls are required to use this function");
		}

		for (Object target : this.context)
			this.set(target, state);
		return this;
	}

	// ########################################### RESETTERS

	public SolraTo reset(Object target) throws Exception  {
		// Targets the state literally named root, so it matches only regions whose root kept the
		// default name from beginMainRegion(name) or beginRegion(name).
		return this.set(target, "root");
	}

	public SolraTo reset() throws Exception {
		if (this.context == null || this.context.size() == 0) {
            throw new NullPointerException("Enclosing on_() _on() calls are required to use this function");
		}
		for (Object target : this.context)
			this.set(target, "root");
		return this;
	}

	// ###########################################################################
	// ###########################################################################
	// state openers & stuff

    State current;

    public State getCurrent() {
        return current;
    }

    public void setCurrent(State current) {
        this.current = current;
    }

    public SolraTo STATE_(String name) {
        return this.beginState(name);
    }

    // TODO : porquoi pas beginState="";
	public SolraTo beginState(String name) {
		// Creates the new state as a child of the cursor in the cursor's own state machine, then
		// moves the cursor onto it; endState later moves the cursor back.
		this.current = this.current.getStateMachine().createState(name,
                this.current);
		return this;

	}

	// ###########################################################################
	// ###########################################################################
	// region openers
	
	private RegionManager createSubRegion(String name) throws Exception {
        // Both branches attach the region to the cursor state, and each one, through
        // RegionManager, adds an ActiveStatus requirement of 1 to that state. Entering the parent
        // state therefore activates the sub-region, and leaving it restores the earlier status.
        RegionManager rm;
		if (this.regionManagers.containsKey(name)) {
            rm = this.regionManagers.get(name);
			rm.setParentRegionManager(this.current.getName(), 
				this.current.getStateMachine().getRegionManager());
		} else {
            rm = new RegionManager(name, this.current.getName(),
				this.current.getStateMachine().getRegionManager());
            this.regionManagers.put(name,rm);
        }
        return rm;
	}
	
	/**
	 * If you do use this method, then don't forget to
	 * call endMainRegion
	 */
	public static SolraTo beginMainRegion(String name) throws StateMachine.BadRootStateException {
        RegionManager rm = new RegionManager(name);
		// createRootState also makes root the region's initial state, so start() begins there
		// unless initial() names another state.
		return new SolraTo(rm.createRootState("root"));

	}
	public static SolraTo MAIN_(String name) throws StateMachine.BadRootStateException {
        return beginMainRegion(name);
    }

	/**
	 * If you do use this method, then don't forget to
	 * call endMainRegion
	 */
	public static SolraTo beginMainRegion(String name, String rootname) throws StateMachine.BadRootStateException {
        return new SolraTo(
                new RegionManager(name).createRootState(rootname));

	}
    public static SolraTo MAIN_(String name,String rootname) throws StateMachine.BadRootStateException {
        return beginMainRegion(name, rootname);
    }

	public SolraTo beginRegion(String name) throws Exception {
        // The cursor moves into the new region's root, and the state it left becomes the parent
        // state that _REGION returns to.
        this.current = this.createSubRegion(name).createRootState("root");
		// TODO : is this really the correct behavior ?
		return this;
	}
	public SolraTo REGION_(String name) throws Exception {
        return this.beginRegion(name);
    }

	public SolraTo beginRegion(String name, String statename) throws Exception {
        this.current = this.createSubRegion(name).createRootState(statename);
		// TODO : is this really the correct behavior ?
		return this;
	}
    public SolraTo REGION_(String name, String statename) throws Exception {
        return this.beginRegion(name,statename);
    }
	
	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	// region closers
	
	public SolraTo endMainRegion() {
		// do nothing
		return this;
	}

	/**
	 * Changes nothing and returns this, so the call only marks the end of the main region in the
	 * chain.
	 */
	public SolraTo _MAIN() {
		return this.endMainRegion();
	}

	// ###########################################################################
	// ###########################################################################
	// on & _on
	
    /**
     * Populate a context of objects,
     * used with req methods.
     */
    public SolraTo on_(Object... targets) {
        // Targets are appended, so repeated on_ calls without _on in between accumulate. For
        // example, on_(a) then on_(b) makes set("s") act on both a and b.
        for (Object target : targets)
            this.context.add(target);
        return this;
    }

	public SolraTo _on() {
        // Replaces the list instead of clearing it, so the context becomes empty for later req,
        // set and reset calls.
        this.context = new ArrayList<Object>();
		return this;
	}

	// ###########################################################################
	// ###########################################################################
	// state closers
	
	public SolraTo endRegion(String name, String statename) {

		// Objects.equals lets a null name match only a null region name. Example: after
		// REGION_("r"), _REGION("r") passes this check, but _REGION("x") throws
		// BadClosingException("r", "x").
		if (!Objects.equals(name, this.current.getRegionManager().getName())) {
			throw new BadClosingException(this.current.getRegionManager()
					.getName(), name);
		}

        // endRootState checks, when assertions are enabled, that the cursor is on the region's
        // root under statename. endSubRegion then returns the parent state from the parent
        // manager, so this works only for sub-regions; the main region closes with _MAIN.
        this.current = this.endRootState(statename)
                .endSubRegion(name);
		return this;

	}

	public SolraTo endRegion(String name) {
        return this.endRegion(name,"root");
    }

	public  SolraTo _REGION(String name,String... statename) {
		// Only the first extra name is used and any others are ignored; with none, the root is
		// expected to be named root.
		return this.endRegion(name,
                (statename.length == 0) ? "root" : statename[0]);
	}
	
	private RegionManager endRootState() {
        return this.endRootState(null);
	}

	private RegionManager endRootState(String name) {
		assert name == null || name.equals(this.current.getName());
        return this.current.getStateMachine().getRegionManager();
	}
	
	public SolraTo endState(String name) {
		// The closing name must equal the cursor's name, and a root state cannot be closed this
		// way because it has no parent to return to.
		if (!Objects.equals(name, this.current.getName())) {
			throw new BadClosingException(this.current.getName(), name);
		}
		if (this.current.getParent() == null) {
			throw new BadParentException(name);
		}
		this.current = this.current.getParent();
		return this;
	}

	public SolraTo _STATE(String name) {
		return this.endState(name);
	}

	// ###########################################################################
	// ###########################################################################
	// ###########################################################################
	// ## Iterator
	
	public RegionManager getCurrentRegion() {
		return this.current.getRegionManager();
	}
	
	/**
	 * Iterates over the region managers in the name table in the table's own order. remove() does
	 * nothing, so regions cannot be removed while iterating.
	 */
	public class RegionManagerIterator implements Iterator<RegionManager> {
        Enumeration<RegionManager> elements;

        public RegionManagerIterator() {
            this.elements = SolraTo.this.regionManagers.elements();
        }

        @Override
        public boolean hasNext() {
            return this.elements.hasMoreElements();
        }

        @Override
        public RegionManager next() {
            return this.elements.nextElement();
        }

        @Override
        public void remove() {
            // do nothing: region managers are not removed through this iterator
        }

    }
	
	public RegionManagerIterator newRegionManagerIterator() {
		return new RegionManagerIterator();
	}

}
