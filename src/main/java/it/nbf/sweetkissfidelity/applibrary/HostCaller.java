/*
 * Starts a HostRequestTask for a named host call and turns positional string parameters into named
 * request parameters.
 */
package it.nbf.sweetkissfidelity.applibrary;

import java.util.ArrayList;
import java.util.List;

public class HostCaller {

	public static void callHost(BaseActivity activity, String callName, String[] callParameters, String logTag) {
		callHostWithOptions(activity, callName, callParameters, false, logTag);
	}

	public static void callHostWithOptions(BaseActivity activity, String callName, String[] callParameters, boolean noModalDialog, String logTag) {
		HostRequestTask requestTask = null;

		// A null or empty call name is only logged, and no task is created.
		if (callName == null || callName.equals("")) {
			CrashLog.logError(logTag, "nome chiamata host vuoto");
			return;
		}

		if (callParameters == null || callParameters.length == 0) {
			requestTask = new HostRequestTask(activity, callName);
		}
		else {
			List<RequestParam> params = new ArrayList<RequestParam>();
			for (int i = 0; i < callParameters.length; i++) {
				// Names are 1-based and zero-padded to two digits: index 0 becomes "v01" and index
				// 9 becomes "v10". A hundredth parameter would become "v100".
				String name = "v" + String.format("%02d", i + 1);
				String value = callParameters[i];
				
				params.add(new RequestParam(name, value));
			}
		
			requestTask = new HostRequestTask(activity, callName, params);			
		}
		
		// The dialog must be turned off before execute starts the task.
		if (noModalDialog) {
			requestTask.disableDialog();
		}
		requestTask.execute();		
	}
}
