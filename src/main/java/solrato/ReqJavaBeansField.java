package solrato;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * While applied, holds a JavaBeans property of the target at the required value; restore writes
 * back the value read on apply. The property is found by name through java.beans, so "text" reaches
 * getText/setText and "ActiveStatus" reaches getActiveStatus/setActiveStatus.
 */
public class ReqJavaBeansField implements Requirement {

	private Object targetObject;

	private Object requiredValue;

	private Object storedValue;

	private PropertyDescriptor property;

	class JavaBeansAccessorException extends Exception {
		private static final long serialVersionUID = 1L;

		JavaBeansAccessorException(String name, IntrospectionException cause) {
			super("No public JavaBeans accessors for property " + name + " of "
					+ targetObject.getClass().getName(), cause);
		}
	}

	/**
	 * Both accessors must be public; a missing one fails here, at construction.
	 */
	public ReqJavaBeansField(Object target, String name, Object value)
			throws JavaBeansAccessorException {
		this.targetObject = target;
		this.requiredValue = value;
		try {
			this.property = new PropertyDescriptor(name, target.getClass());
		} catch (IntrospectionException e) {
			throw new JavaBeansAccessorException(name, e);
		}
	}

	public void apply() throws Exception {
		this.storedValue = this.property.getReadMethod().invoke(this.targetObject);
		this.property.getWriteMethod().invoke(this.targetObject, this.requiredValue);
	}

	public void restore() throws Exception {
		this.property.getWriteMethod().invoke(this.targetObject, this.storedValue);
	}

	/**
	 * Equal when the targets are equal and the properties have the same accessors, whatever value
	 * each requires.
	 */
	public boolean equals(Object other) {
		if (other.getClass() == ReqJavaBeansField.class) {
			ReqJavaBeansField that = (ReqJavaBeansField) other;
			if (this.targetObject.equals(that.targetObject)
					&& this.property.equals(that.property))
				return true;
		}
		return false;
	}
}
