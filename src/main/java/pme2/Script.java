package pme2;

import java.util.Iterator;
import java.util.Map;

import com.ibm.bsf.BSFManager;

/**
 * Evaluates the Pnuts text of a macro value. Each value matched so far is a variable of the
 * script.
 */
public class Script {
	private BSFManager manager = new BSFManager();

	/**
	 * Declares every entry of the map as a variable named after its key.
	 */
	public void setValues(Map values) throws Exception {
		for (Iterator i = values.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			setValue((String) entry.getKey(), entry.getValue());
		}
	}

	public void setValue(String name, Object value) throws Exception {
		manager.declareBean(name, value, value.getClass());
	}

	/**
	 * Returns the value of the script, as a return statement or its last expression gives it.
	 */
	public Object evalScript(String script) throws Exception {
		return manager.eval("pnuts", "macro", 0, 0, script);
	}
}
