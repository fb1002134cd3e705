package solrato;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * While applied, the button runs only the required callback. Its existing action listeners are
 * taken off on apply and put back on restore.
 */
public class ReqCallback implements Requirement {
	private AbstractButton targetObject;
	private Callback requiredCallback;

	// the listeners present on the targetObject before apply()
	private ActionListener[] storedListeners = null;

	private ActionListener actionListener;

	public ReqCallback(Object target, Callback c) throws Exception {
		// The target must be an AbstractButton; any other object throws ClassCastException here.
		this.targetObject = (AbstractButton) target;
		// stockage of the new requirement
		this.requiredCallback = c;
		// because we didn't store it yet
		this.storedListeners = null;
	}

	public ReqCallback(Object target, MethodCall meth) throws Exception {
		this.targetObject = (AbstractButton) target;
		// stockage of the new requirement
		this.requiredCallback = new Callback(meth);
		// because we didn't store it yet
		this.storedListeners = null;
	}

	/**
	 * Stores all the action listeners of the targetObject and removes them
	 * from it, so that they can be plugged back later.
	 * 
	 */
	private void storeAndRemoveListeners() {
		// A second apply before restore would overwrite the saved listeners.
		assert this.storedListeners == null;

		this.storedListeners = this.targetObject.getActionListeners();
		for (ActionListener listener : this.storedListeners) {
			this.targetObject.removeActionListener(listener);
		}
	}

	/**
	 * Restores the listeners of storedListeners. This method assumes that we
	 * also stored a copy of the previous listeners, and that nothing has
	 * changed meanwhile.
	 * 
	 */
	private void restoreListeners() {
		assert this.storedListeners != null;

		// remove what's currently on the list
		for (ActionListener listener : this.targetObject.getActionListeners()) {
			// This also drops the callback listener added by apply and any listener added since.
			this.targetObject.removeActionListener(listener);
		}
		// then plug back the original items
		for (ActionListener listener : this.storedListeners) {
			this.targetObject.addActionListener(listener);
		}

		// Cleared so the next apply can store again.
		this.storedListeners = null;
	}

	/**
	 * Stores and removes the current listeners of the targetObject, then adds
	 * a listener that executes the required callback.
	 * 
	 */
	public void apply() throws Exception {

		// remove the listeners currently on the target
		this.storeAndRemoveListeners();

		// A new listener is made on each apply. It runs requiredCallback when the button fires.
		this.actionListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				requiredCallback.execute();
			}
		};

		// add the current
		targetObject.addActionListener(this.actionListener);

	}

	/**
	 * This method will remove the NEW listener, and restore the previous
	 * ones from storedListeners.
	 * 
	 */
	public void restore() {
		assert this.storedListeners != null;
		this.restoreListeners();

	}

	/**
	 * Compare only the targetObjects, because that's the only difference.
	 * 
	 */
	public boolean equals(Object r) {
		// Equality looks only at the target, so two callbacks on the same button compare equal.
		if (r.getClass() == ReqCallback.class) {
			ReqCallback r2 = (ReqCallback) r;
			if (this.targetObject.equals(r2.targetObject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Returns the requiredCallback.
	 */
	public Callback getRequiredCallback() {
		return this.requiredCallback;
	}

	/**
	 * @return Returns the targetObject.
	 */
	public AbstractButton getTargetObject() {
		return this.targetObject;
	}
}
