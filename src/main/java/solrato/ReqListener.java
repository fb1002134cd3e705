/*
 * Lets a single listener temporarily replace every listener of one kind on a target object,
 * through reflection. The constructor finds three public methods on the target by naming
 * convention: for a kind named ActionListener these are addActionListener(ActionListener),
 * removeActionListener(ActionListener) and getActionListeners(). apply() saves the listeners now
 * registered, removes them and adds the given listener. restore() removes whatever is registered
 * at that point and re-adds the saved ones. Calls must alternate apply then restore, because
 * storedListeners holds the saved listeners between the two.
 */
package solrato;

import java.lang.reflect.Method;

/**
 * Fonction requise pour ajouter un listener.
 *
 */
public class ReqListener implements Requirement {
	private Object targetObject;
	private Object listener;
	private Object[] storedListeners = null;
	private String listenerName;
	private Method addListener;
	private Method removeListener;
	private Method getListeners;

	/**
	 * Any reflective failure is rethrown as this unchecked type, whose text names the target and
	 * the listener.
	 */
	class ListenerAccessException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			String ret = "ListenerAccessException\n";
			ret += " on object " + targetObject + '\n';
			ret += " for listener " + listener + '\n';
			return ret;
		}
	}

	/**
	 * Construct a listener requirement.
	 *
	 * @param target
	 *            the object holding the listeners.
	 * @param className
	 *            the name of the listener type.
	 * @param eventListener
	 *            the listener to install.
	 */
	public ReqListener(Object target, String className, Object eventListener)
			throws Exception {
		this(target, Class.forName(className), eventListener);
	}

	/**
	 * Class.getMethod finds only public methods and throws NoSuchMethodException if one of the
	 * three is absent, so construction fails before any listener is touched.
	 */
	public ReqListener(Object target, Class<?> kind, Object eventListener)
			throws Exception {
		this.listenerName = kind.getSimpleName();
		this.addListener = target.getClass().getMethod(
				"add" + this.listenerName, kind);
		this.removeListener = target.getClass().getMethod(
				"remove" + this.listenerName, kind);
		this.getListeners = target.getClass().getMethod(
				"get" + this.listenerName + "s");

		targetObject = target;
		listener = eventListener;
		storedListeners = null;
	}

	/**
	 * The kind is the listener's concrete class, so the looked-up methods take that exact class
	 * and are named after its simple name.
	 */
	public ReqListener(Object target, Object listener) throws Exception {
		this(target, listener.getClass(), listener);
	}

	private void storeAndRemoveListeners() throws ListenerAccessException {
		assert storedListeners == null;

		try {
			storedListeners = (Object[]) getListeners.invoke(targetObject);
			for (Object listener : storedListeners)
				removeListener.invoke(targetObject, listener);
		} catch (Exception e) {
			throw new ListenerAccessException();
		}
	}

	private void restoreListeners() throws ListenerAccessException {
		assert storedListeners != null;

		try {
			// Everything registered now is removed, including the listener added by apply and any
			// added since, so the target ends with exactly the saved set.
			Object[] currentListeners = (Object[]) getListeners
					.invoke(targetObject);
			for (Object listener : currentListeners)
				removeListener.invoke(targetObject, listener);

			for (Object listener : storedListeners)
				addListener.invoke(targetObject, listener);
		} catch (Exception e) {
			throw new ListenerAccessException();
		}

		// Cleared only after a successful restore, so the next apply's assertion passes.
		storedListeners = null;
	}

	public void apply() throws ListenerAccessException {
		storeAndRemoveListeners();
		try {
			addListener.invoke(targetObject, listener);
		} catch (Exception e) {
			throw new ListenerAccessException();
		}

	}

	public void restore() throws ListenerAccessException {
		assert storedListeners != null;
		restoreListeners();
	}

	/**
	 * Equality uses the target and the listener kind, not the listener instance, so two
	 * requirements installing different listeners of one kind on one target count as equal.
	 */
	public boolean equals(Object other) {
		if (other.getClass() == ReqListener.class) {
			ReqListener that = (ReqListener) other;
			if (this.targetObject.equals(that.targetObject)
					&& this.listenerName.equals(that.listenerName))
				return true;
		}
		return false;
	}
}
