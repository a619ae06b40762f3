package pnuts.ext;

import java.util.Vector;

import com.ibm.bsf.BSFDeclaredBean;
import com.ibm.bsf.BSFException;
import com.ibm.bsf.BSFManager;
import com.ibm.bsf.util.BSFEngineImpl;

import pnuts.lang.Context;
import pnuts.lang.Package;
import pnuts.lang.PnutsFunction;
import pnuts.lang.Pnuts;

/**
 * Stand-in for the BSF engine of the Pnuts language: BSF 2.2 names this class for the language
 * "pnuts" (extension .pnut), and the pnuts 1.2 jar does not hold it. It hands scripts on to the
 * pnuts 1.2 interpreter; declared beans are variables of the script's package. Each engine works
 * in a package of its own under the global one, so a new manager starts with an empty workspace.
 */
public class PnutsBSFEngine extends BSFEngineImpl {
	private Context context = new Context(new Package(null, Package.getGlobalPackage()));

	public void initialize(BSFManager mgr, String lang, Vector declaredBeans) throws BSFException {
		super.initialize(mgr, lang, declaredBeans);
		for (int i = 0; i < declaredBeans.size(); i++) {
			declareBean((BSFDeclaredBean) declaredBeans.elementAt(i));
		}
	}

	public Object eval(String source, int lineNo, int columnNo, Object expr) throws BSFException {
		try {
			return Pnuts.eval(expr.toString(), context);
		} catch (RuntimeException e) {
			throw new BSFException(BSFException.REASON_EXECUTION_ERROR, source + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Calls the script function of that name; the object is not used.
	 */
	public Object call(Object object, String name, Object[] args) throws BSFException {
		Object function = context.getCurrentPackage().get(name.intern(), context);
		if (!(function instanceof PnutsFunction)) {
			throw new BSFException(BSFException.REASON_OTHER_ERROR, name + " is not a function");
		}
		return ((PnutsFunction) function).call(args, context);
	}

	public void declareBean(BSFDeclaredBean bean) throws BSFException {
		context.getCurrentPackage().set(bean.name.intern(), bean.bean, context);
	}

	public void undeclareBean(BSFDeclaredBean bean) throws BSFException {
		context.getCurrentPackage().set(bean.name.intern(), null, context);
	}
}
