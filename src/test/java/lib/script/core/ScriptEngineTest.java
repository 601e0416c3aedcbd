/*
 * Runs script files through the engine with the test itself as host. runCommand logs each op code,
 * so the log shows the order of execution, and queryState answers the map query from mapId. Ops 29
 * and 44 call back into the engine, and blockOp makes one command report itself not done once.
 */
package lib.script.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptEngineTest implements ScriptHost {
	ScriptEngine engine = new ScriptEngine(this, false, 3, 5, 5);
	StringBuffer log = new StringBuffer();
	int blockOp = -1;
	int mapId;

	public boolean runCommand(int op) {
		log.append(op).append(' ');
		if (op == 29) {
			engine.callFunction(engine.readString(0));
		} else if (op == 44) {
			String fn = engine.readString(3);
			try {
				engine.load(engine.readString(2));
			} catch (java.io.IOException e) {
				// Wraps the checked exception, which runCommand cannot throw.
				throw new RuntimeException(e.getMessage());
			}
			engine.callFunction(fn);
		} else if (op == blockOp) {
			// Returning false keeps the command pending so the next update calls it again;
			// clearing blockOp lets that retry finish.
			blockOp = -1;
			return false;
		}
		return true;
	}

	public int queryState(int op) {
		return op == 41 ? mapId : 0;
	}

	@Test
	public void setDialogRunsTheFunctionAtOnce() throws Exception {
		engine.load("Init");
		engine.runFunction("InitGameData");
		assertTrue(log.toString().startsWith("50 50 50 50 50 51 52 "));
		assertTrue(log.toString().endsWith(" 62 63 "));
	}

	@Test
	public void aCommandNotDoneIsCalledAgainNextTick() throws Exception {
		blockOp = 11;
		engine.load("002");
		engine.callFunction("Plot_002");
		engine.update();
		assertEquals("8 0 25 11 ", log.toString());
		engine.update();
		// The retried 11 now completes and the function runs to its closing 9.
		assertEquals("8 0 25 11 11 11 9 ", log.toString());
	}

	@Test
	public void aFunctionCalledFromACommandRunsThenTheCallerGoesOn() throws Exception {
		engine.load("005");
		engine.callFunction("Plot_005");
		engine.update();
		// The ops from 46 to 39 belong to the function called by op 29; the caller's 9 comes only
		// after them.
		assertEquals("8 11 11 11 29 46 47 8 65 11 64 40 39 9 ", log.toString());
	}

	@Test
	public void anIfJumpsOnTheQuery() throws Exception {
		engine.load("030");
		engine.callFunction("Plot_030");
		engine.update();
		assertEquals("8 11 11 9 ", log.toString());
		log.setLength(0);
		// With mapId 28 the query takes the other branch, which reaches op 44 and runs a function
		// from another file.
		mapId = 28;
		engine.load("030");
		engine.callFunction("Plot_030");
		engine.update();
		assertEquals("8 11 11 44 46 47 8 65 11 64 40 39 ", log.toString());
	}
}
