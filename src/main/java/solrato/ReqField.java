package solrato;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * While applied, sets a property through its getter and setter; restore writes back the value read
 * before.
 */
public class ReqField implements Requirement {

	private Object targetObject;

	private Object requiredValue;

	private Object storedValue;

	private Field field;

	private Method getter;

	private Method setter;

	class UnreachableFieldException extends Exception {
		private static final long serialVersionUID = 1L;

		ReqField requirement;

		UnreachableFieldException(ReqField r) {
			super();
			this.requirement = r;
		}

		public String toString() {
			return "Requirement Field Exception (" + requirement.getter.toString()
					+ "," + requirement.setter.toString() + ")";
		}
	}

	public ReqField(Object target, String _field, Object value)
			throws Exception {
		// With assertions enabled, construction always fails here.
		assert false : "Class under construction";
		// stockage of target
		this.targetObject = target;
		this.requiredValue = value;
		// getDeclaredField sees only fields declared on the target's own class, not inherited
		// ones.
		this.field = target.getClass().getDeclaredField(_field);
		this.storedValue = null;
		// TODO ; must put the target in some debugger-editable hashtable
		// could be usefull for 'undo' operations too.
	}

	private void applyValue(Object o) throws Exception {
		this.setter.invoke(this.targetObject, o);
	}

	private void storeValue() throws Exception {
		// The old value is captured only once. A null from the getter counts as not stored, so a
		// later restore throws.
		if (this.storedValue == null) {
			this.storedValue = this.getter.invoke(this.targetObject, null);
		}
	}

	public void apply() throws Exception {
		// setup invocation methods;
		if (this.getter == null || this.setter == null) {
			this.initGetterSetter();
		}

		this.storeValue();
		this.applyValue(this.requiredValue);
	}

	public void restore() throws Exception {
		// With nothing stored, this throws instead of writing null.
		if (this.storedValue == null)
			throw new UnreachableFieldException(this);
		this.applyValue(this.storedValue);
		this.storedValue = null;
	}

	/**
	 * Two requirements are equal when they share the same target object and
	 * the same field.
	 */
	public boolean equals(Object r) {
		ReqField r2 = (ReqField) r;
		if (this.targetObject.equals(r2.targetObject)
				&& this.field.equals(r2.field)) {
			return true;
		}
		return false;
	}

	/**
	 * Function is used to build getters and setters for the requirement.
	 * String functions are really hard to avoid...
	 */
	private void initGetterSetter() throws SecurityException,
			NoSuchMethodException {

		String get, set;
		String field_name = this.field.getName();
		// get
		if (!this.field.getType().getName().equals("boolean")) {
			get = "get"
					+ field_name.substring(0, 1).toUpperCase()
					+ field_name.substring(1);
			set = "set"
					+ field_name.substring(0, 1).toUpperCase()
					+ field_name.substring(1);
		} else
		// get
		{
			get = "is"
					+ field_name.substring(0, 1).toUpperCase()
					+ field_name.substring(1);
			// set
			set = "set"
					+ field_name.substring(0, 1).toUpperCase()
					+ field_name.substring(1);
		}

		// Both methods must be public. The setter must take exactly the field's declared type.
		this.getter = this.targetObject.getClass().getMethod(get, null);
		Class[] cl = new Class[1];
		cl[0] = this.field.getType();

		this.setter = this.targetObject.getClass().getMethod(set, cl);
	}

}
