package lib.script.core;

/**
 * Command ops -1, -2 and -3 are read by the engine as END, GOTO and IF.
 */
public interface ScriptHost {
	/** Runs command op; true when it is done, false to be called again on the next tick. */
	boolean runCommand(int op);

	/** Evaluates query op for an if statement. */
	int queryState(int op);
}
