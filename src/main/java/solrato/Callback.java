/*
 * Keeps an ordered list of MethodCall entries. execute() invokes each entry in index order, and
 * isImplemented() reports whether the first entry is non-null.
 */
package solrato;

import java.util.Vector;

public class Callback extends Vector<MethodCall> {

	public boolean isImplemented() {
		if (!isEmpty() && get(0) != null)
			return true;
		return false;
	}

	public Callback() {
		super();
	}

	public Callback(MethodCall method) {
		super();
		add(method);
	}

	public void execute() {
		for (int i = 0; i < size(); i++) {
			MethodCall m = get(i);
			m.invoke();
		}
	}
}
