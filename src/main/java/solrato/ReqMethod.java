/*
 * Calls one public method on a target object through reflection with argument values fixed at
 * construction. apply() makes the call and restore() does nothing, so the effect is not undone.
 */
package solrato;

import java.lang.reflect.Method;

public class ReqMethod implements Requirement {
	private Object targetObject;
	private Object[] params;
	private Method method;

	class UnreachableMethodException extends Exception {
		ReqMethod requirement;

		UnreachableMethodException(ReqMethod req) {
			requirement = req;
		}

		public String toString() {
			return "Requirement Method Exception ("
					+ requirement.method.toString() + ")";
		}
	}

	/**
	 * Parameter types must match the declared method exactly for getMethod to find it; paramValues
	 * is passed unchanged to invoke.
	 */
	public ReqMethod(Object target, String methodName, Class<?>[] paramTypes,
			Object[] paramValues) throws Exception {
		targetObject = target;
		method = target.getClass().getMethod(methodName, paramTypes);
		System.out.print("methode du requirement : " + method.getName());
		params = paramValues;
	}

	/**
	 * Convenience form for a one-argument method; wraps the single value in an array.
	 */
	public ReqMethod(Object target, String methodName, Class<?> param,
			Object paramValue) throws Exception {
		this.targetObject = target;
		method = target.getClass().getMethod(methodName, param);
		this.params = new Object[] { paramValue };
	}

	public void apply() throws Exception {
		method.invoke(targetObject, params);
	}

	public void restore() throws Exception {

	}

	public boolean equals(Object other) {
		ReqMethod that = (ReqMethod) other;
		// The target is compared by identity and the method by Method.equals, so argument values
		// play no part.
		if (this.targetObject == that.targetObject && this.method.equals(that.method))
			return true;
		return false;
	}

	@Override
	public String toString() {
		// Only the class of the first argument is shown.
		return "ReqMethod requirement : "
				+ targetObject.getClass().getName() + " " + method.getName()
				+ " = " + params[0].getClass().getName();
	}
}
