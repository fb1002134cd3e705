/*
 * Stores a target object, one of its public methods found by reflection at construction, and an
 * argument array, so that the call can be made later through invoke(). If the lookup fails, the
 * error is printed and the method stays null, which makes invoke() do nothing. Exceptions raised
 * by the call itself are also printed and not rethrown.
 */
package solrato;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodCall  {
	private Object targetObject;
	private Object params[];
	private Method method;
	
	public MethodCall(Object targ, String meth, Object[] args, Class<?>[] clas) {
		targetObject = targ;
		try {
			
			// getMethod finds only public methods, including inherited ones, that match the given
			// parameter types exactly.
			method = targetObject.getClass().getMethod(meth, clas);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		params = args;
	}
	public MethodCall(Object targ, String meth, Object[] args) {
		targetObject = targ;
		// Each argument's runtime class becomes a parameter type, so every argument must be
		// non-null. The match is exact: an Integer argument finds m(Integer) but not m(int) or
		// m(Object).
		Class[] clas = new Class[args.length];
		for (int i=0;i<args.length;i++) {
			clas[i]=args[i].getClass();
		}
		try {
			
			method = targetObject.getClass().getMethod(meth, clas);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		params = args;
	}
	public MethodCall(Object target, String meth, Object arg) {
		targetObject = target;
		
		Class[] clas = {arg.getClass()};
		Object [] args = {arg};
		
		try {
			method = targetObject.getClass().getMethod(meth, clas);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		params = args;
	}
	/**
	 * params stays null here, which Method.invoke accepts as an empty argument list for a method
	 * with no parameters.
	 */
	public MethodCall(Object target, String meth) {
		targetObject = target;
		try {
			method = targetObject.getClass().getMethod(meth);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void invoke() {
		if (this.method != null) {
			try {
				this.method.invoke(targetObject, params);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return Returns the method.
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * @param method The method to set.
	 */
	public void setMethod(Method method) {
		this.method = method;
	}
	/**
	 * @return Returns the params.
	 */
	public Object[] getParams() {
		return params;
	}
	/**
	 * @param params The params to set.
	 */
	public void setParams(Object[] params) {
		this.params = params;
	}
	/**
	 * @return Returns the targetObject.
	 */
	public Object getTargetObject() {
		return targetObject;
	}
	/**
	 * @param targetObject The targetObject to set.
	 */
	public void setTargetObject(Object targetObject) {
		this.targetObject = targetObject;
	}
}
