/*
 * Acts as a trampoline: when launched under an alias component, it derives the real activity's
 * package and class from that component name in onCreate, starts the real activity in a new task
 * when it resumes, and then finishes itself. Each overridden start method passes the outgoing
 * intent through FPIntent.resolveTransformedIntent and then FPIntent.unwrapIntent before the
 * superclass call. A null from the resolve step becomes ActivityNotFoundException for activity
 * starts, SendIntentException for intent-sender starts, and a false return for
 * startActivityIfNeeded. The target fields are written in onCreate and read in launchTarget, so
 * the lifecycle order of onCreate before onResume is what makes them ready.
 */
package com.valmelix.transformer.wrapper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valmelix.FPIntent;

public class AliasActivity extends Activity {

	// Suffix that is stripped from the alias class name to get the target class name.
	public static final String ALIAS_SUFFIX = "FPAlias";
			
	// Action and category used for the launch intent
	public static final String ACTION_MAIN = "valmelix.android.intent.action.MAIN";
	public static final String CATEGORY_LAUNCHER = "android.intent.category.LAUNCHER";

	// The component to launch
	private String targetPackage;
	/**
	 * Both target fields are set once in onCreate and read only by launchTarget.
	 */
	private String targetClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Wipe out the default title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		// This activity launches the target activity and then finishes itself.
		
		// Set the activity's content view to an empty view.
		View view = new View(this);
		// -1 is MATCH_PARENT for both width and height, so the blank view fills the window while
		// the launch happens.
		setContentView(view, new ViewGroup.LayoutParams(-1, -1));
		
		// The component of the launching intent names the alias; the target
		// class is the alias class name without the alias suffix.
		ComponentName aliasedApp = getIntent().getComponent();						
		// Assumes the launching intent names an explicit component; with none, getComponent
		// returns null and this line throws.
		targetPackage = aliasedApp.getPackageName();		
		String bogusClass = aliasedApp.getClassName();		
		// Only the last occurrence of the suffix is cut, along with anything after it:
		// com.example.MainFPAlias gives com.example.Main, and com.example.MainFPAliasX also gives
		// com.example.Main. If the suffix is absent, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		targetClass = bogusClass.substring(0, bogusClass.lastIndexOf(ALIAS_SUFFIX));
						
	}
	
	@Override
	protected void onResume() {
		super.onResume();				
		// Runs after onCreate has filled targetPackage and targetClass, so launchTarget always has
		// both.
		launchTarget();
	}

	private void launchTarget() {

		// Build the pieces of the intent
		Intent intent = new Intent(ACTION_MAIN);
		intent.addCategory(CATEGORY_LAUNCHER);
		// With an explicit component the system picks the activity from the component, so the
		// action and category only describe the launch.
		intent.setComponent(new ComponentName(targetPackage, targetClass));
		// NEW_TASK lets the target start in its own task rather than under this alias activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
		FPIntent.startActivityCompat(this, intent);
		// Finishing right after the start request removes the alias from the back stack, so Back
		// from the target does not return to this blank screen.
		finish();
	}
		
	@Override
	public void startActivities(Intent[] intents) {
		// Each intent goes through resolveTransformedIntent and then unwrapIntent before the start. If any intent gives null from the first,
		// the call throws before any activity starts, so the batch starts whole or not at all.
		Intent[] transformedIntents = new Intent[intents.length];
		for (int i = 0;i < intents.length;i++) {			
			transformedIntents[i] = FPIntent.unwrapIntent(FPIntent.resolveTransformedIntent(getPackageManager(), intents[i]));
			if (transformedIntents[i] == null) {
				throw new ActivityNotFoundException(
	                     "No activity found to handle intent " + intents[i]);
			}
		}
		super.startActivities(transformedIntents);	
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		// Same per-intent resolve-then-unwrap check as the overload above, with options passed
		// unchanged to the batch start.
		Intent[] transformedIntents = new Intent[intents.length];
		for (int i = 0;i < intents.length;i++) {			
			transformedIntents[i] = FPIntent.unwrapIntent(FPIntent.resolveTransformedIntent(getPackageManager(), intents[i]));
			if (transformedIntents[i] == null) {
				throw new ActivityNotFoundException(
	                     "No activity found to handle intent " + intents[i]);
			}
		}
		super.startActivities(transformedIntents, options);	
	}

	@Override
	public void startActivity(Intent intent) {
		// A null intent fails here with NullPointerException before it reaches FPIntent; the
		// ForResult and FromChild overrides have no such check and pass null on.
		if (intent == null) {
			throw new NullPointerException();
		}
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	                 "No activity found to handle intent " + intent);			
		}		
		// unwrapIntent only ever sees a non-null result from the resolve step.
		super.startActivity(FPIntent.unwrapIntent(transformedIntent));
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		if (intent == null) {
			throw new NullPointerException();
		}		
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	             "No activity found to handle intent " + intent);			
		}		
		super.startActivity(FPIntent.unwrapIntent(transformedIntent), options);		
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		// The fill-in intent, not the IntentSender, is what gets resolved; a null result is
		// reported as SendIntentException, the checked exception this method declares, rather than
		// ActivityNotFoundException.
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		super.startIntentSender(intent, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		super.startIntentSender(intent, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	                 "No activity found to handle intent " + intent);			
		}
		// requestCode passes through untouched, so results come back to onActivityResult under the
		// caller's code.
		super.startActivityForResult(FPIntent.unwrapIntent(transformedIntent), requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	                 "No activity found to handle intent " + intent);			
		}
		super.startActivityForResult(FPIntent.unwrapIntent(transformedIntent), requestCode, options);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	                 "No activity found to handle intent " + intent);			
		}		
		// The child activity is passed along as is; only the intent is rewritten.
		super.startActivityFromChild(child, FPIntent.unwrapIntent(transformedIntent), requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode,
			Bundle options) {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (transformedIntent == null) {
			throw new ActivityNotFoundException(
	                 "No activity found to handle intent " + intent);			
		}		
		super.startActivityFromChild(child, FPIntent.unwrapIntent(transformedIntent), requestCode, options);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		// The parameter is overwritten with the resolved intent, so the original is no longer
		// reachable below.
		intent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (intent == null) {
			// A null from resolveTransformedIntent returns false, the same as "no start needed", so the caller gets no
			// exception here.
			return false;
		}		
		return super.startActivityIfNeeded(FPIntent.unwrapIntent(intent), requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		intent = FPIntent.resolveTransformedIntent(getPackageManager(), intent);
		if (intent == null) {
			// Same false-on-null rule as the two-argument overload.
			return false;
		}		
		return super.startActivityIfNeeded(FPIntent.unwrapIntent(intent), requestCode, options);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode,
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
			throws IntentSender.SendIntentException {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		// Only the fill-in intent is rewritten; the IntentSender, flags and requestCode reach the
		// superclass as given.
		super.startIntentSenderForResult(intent, requestCode, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode,
			Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags,
			Bundle options) throws IntentSender.SendIntentException {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		super.startIntentSenderForResult(intent, requestCode, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags, options);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags) throws IntentSender.SendIntentException {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		// Same resolve, null check and unwrap as the other intent-sender overrides, with the child
		// passed through.
		super.startIntentSenderFromChild(child, intent, requestCode, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startIntentSenderFromChild(Activity child, IntentSender intent,
			int requestCode, Intent fillInIntent, int flagsMask, int flagsValues,
			int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		Intent transformedIntent = FPIntent.resolveTransformedIntent(getPackageManager(), fillInIntent);
		if (transformedIntent == null) {
			throw new IntentSender.SendIntentException();
		}		
		super.startIntentSenderFromChild(child, intent, requestCode, FPIntent.unwrapIntent(transformedIntent), flagsMask, flagsValues, extraFlags, options);
	}	
	
}
