/*
 * Compiles a script file into three parallel tables (opcode, operands, jump data) indexed by
 * statement, and a map from function names to their first statement. Each call pushes a frame
 * holding its current statement index, and the top frame runs until its "end" pops it. The host
 * runs numbered commands and answers queries. A command that returns false leaves its frame where
 * it is, so the next update retries the same statement. Operands and query ints are read back
 * through readInt, readString and readQueryInt while the host handles the current statement.
 */
package lib.script.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the text scripts /script/<file>.txt (UTF-8), one statement a line:
 * "function Name" ... "end", "label L", "goto L", "if query ints... cmp value goto L",
 * or a command "op operands..." (ints, strings in double quotes). '#' or ';' starts a comment.
 */
public class ScriptEngine {
	private static final int END = -1;
	private static final int GOTO = -2;
	private static final int IF = -3;
	private static final String[] COMPARE = {"==", "!=", "<", "<=", ">", ">="};

	private ScriptHost host;
	private boolean active;
	private String name;
	private Hashtable functions = new Hashtable();
	private int[] ops;
	private Object[][] args;
	private int[][] jumps; // GOTO {target}, IF {target, query, compare index, value}
	private Vector stack = new Vector(); // frames int[] {pc}; the top one runs
	private Object[] operands;
	private Object[] query;

	/** The flag and the sizes are not used. */
	public ScriptEngine(ScriptHost host, boolean debug, int threads, int depth, int size) {
		this.host = host;
	}

	public void load(String file) throws IOException {
		close();
		InputStream in = getClass().getResourceAsStream("/script/" + file + ".txt");
		if (in == null) {
			throw new IOException("no script " + file);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n = in.read(buf); n > 0; n = in.read(buf)) {
			out.write(buf, 0, n);
		}
		in.close();
		String text = new String(out.toByteArray(), "UTF-8");
		Hashtable names = new Hashtable();
		Vector op = new Vector();
		Vector arg = new Vector();
		Vector jump = new Vector();
		Hashtable labels = new Hashtable();
		Vector pending = new Vector();
		for (int start = 0; start < text.length();) {
			int nl = text.indexOf('\n', start);
			if (nl < 0) {
				nl = text.length();
			}
			Vector t = split(text.substring(start, nl));
			start = nl + 1;
			if (t.isEmpty()) {
				continue;
			}
			Object w = t.elementAt(0);
			int code = END;
			Object[] a = null;
			int[] j = null;
			if (w instanceof Integer) {
				code = ((Integer) w).intValue();
				a = new Object[t.size() - 1];
				for (int i = 0; i < a.length; i++) {
					a[i] = t.elementAt(i + 1);
				}
			} else if (w.equals("function")) {
				// A function starts at the index the next compiled statement will get; "function"
				// and "label" lines compile to nothing.
				names.put(t.elementAt(1), new Integer(op.size()));
				continue;
			} else if (w.equals("label")) {
				labels.put(t.elementAt(1), new Integer(op.size()));
				continue;
			} else if (w.equals("goto")) {
				code = GOTO;
				j = new int[1];
			} else if (w.equals("if")) {
				int n = t.size();
				code = IF;
				// Tokens are "if", query, ints, compare, value, "goto", label, so the compare is
				// at n-4 and the value at n-3. For example, "if 7 2 3 >= 5 goto L" gives query 7,
				// ints {2, 3}, compare index 5 and value 5.
				j = new int[] {0, ((Integer) t.elementAt(1)).intValue(), 0, ((Integer) t.elementAt(n - 3)).intValue()};
				while (!COMPARE[j[2]].equals(t.elementAt(n - 4))) {
					j[2]++;
				}
				a = new Object[n - 6];
				for (int i = 0; i < a.length; i++) {
					a[i] = t.elementAt(i + 2);
				}
			} else if (!w.equals("end")) {
				throw new IOException("bad line: " + w);
			}
			if (j != null) {
				pending.addElement(j);
				// Stores the jump array together with its label name, the last token, to be
				// patched when the enclosing "end" is reached.
				pending.addElement(t.lastElement());
			}
			// Labels are resolved and then forgotten at each "end", so a jump may go forward or
			// back but only to labels within the same block, and label names can repeat in other
			// functions.
			if (code == END) {
				for (int i = 0; i < pending.size(); i += 2) {
					Integer to = (Integer) labels.get(pending.elementAt(i + 1));
					if (to == null) {
						throw new IOException("no label " + pending.elementAt(i + 1));
					}
					((int[]) pending.elementAt(i))[0] = to.intValue();
				}
				pending.removeAllElements();
				labels.clear();
			}
			op.addElement(new Integer(code));
			arg.addElement(a);
			jump.addElement(j);
		}
		ops = new int[op.size()];
		args = new Object[ops.length][];
		jumps = new int[ops.length][];
		for (int i = 0; i < ops.length; i++) {
			ops[i] = ((Integer) op.elementAt(i)).intValue();
			args[i] = (Object[]) arg.elementAt(i);
			jumps[i] = (int[]) jump.elementAt(i);
		}
		// The name table is swapped in only after the whole file has compiled, so a bad line
		// leaves functions empty, because close cleared it first.
		functions = names;
	}

	/** Words and quoted strings of a line; numbers become Integer. */
	private static Vector split(String s) {
		Vector t = new Vector();
		int n = s.length();
		for (int i = 0; i < n;) {
			char c = s.charAt(i);
			if (c <= ' ') {
				i++;
				continue;
			}
			// A comment character counts only where a token would start, so "a#b" stays one word.
			if (c == '#' || c == ';') {
				break;
			}
			int j;
			if (c == '"') {
				// An unclosed quote runs to the end of the line.
				j = s.indexOf('"', i + 1);
				if (j < 0) {
					j = n;
				}
				t.addElement(s.substring(i + 1, j));
				i = j + 1;
				continue;
			}
			for (j = i; j < n && s.charAt(j) > ' '; j++) {
			}
			String w = s.substring(i, j);
			try {
				// Words that parse as integers, including "-3", become Integer; all others stay
				// String.
				t.addElement(Integer.valueOf(w));
			} catch (NumberFormatException e) {
				t.addElement(w);
			}
			i = j;
		}
		return t;
	}

	/** Runs function fn at once, until it ends or a command is not done. */
	public void runFunction(String fn) {
		callFunction(fn);
		// With an unbounded step count, this also goes on through any frames below fn until the
		// stack empties or a command returns false.
		run(Integer.MAX_VALUE);
	}

	/** Starts function fn on top of the running one, which goes on after fn ends. */
	public void callFunction(String fn) {
		Integer pc = (Integer) functions.get(fn);
		if (pc != null) {
			stack.addElement(new int[] {pc.intValue()});
			active = true;
		}
	}

	public void update() {
		run(100);
	}

	private void run(int max) {
		for (; active && max > 0; max--) {
			if (stack.isEmpty()) {
				active = false;
				return;
			}
			// The frame is taken before the host runs a command. If that command calls
			// callFunction, the caller still advances to pc + 1 below, and it resumes there once
			// the new function ends.
			int[] frame = (int[]) stack.lastElement();
			int pc = frame[0];
			switch (ops[pc]) {
			case END:
				stack.removeElementAt(stack.size() - 1);
				break;
			case GOTO:
				frame[0] = jumps[pc][0];
				break;
			case IF:
				int[] j = jumps[pc];
				// Exposed so the host's queryState can read the query ints through readQueryInt.
				query = args[pc];
				frame[0] = compare(host.queryState(j[1]), j[2], j[3]) ? j[0] : pc + 1;
				break;
			default:
				operands = args[pc];
				if (!host.runCommand(ops[pc])) {
					return;
				}
				frame[0] = pc + 1;
			}
		}
	}

	private static boolean compare(int v, int c, int w) {
		// c indexes COMPARE, in the order ==, !=, <, <=, >, >=.
		switch (c) {
		case 0:
			return v == w;
		case 1:
			return v != w;
		case 2:
			return v < w;
		case 3:
			return v <= w;
		case 4:
			return v > w;
		default:
			return v >= w;
		}
	}

	public int readInt(int i) {
		return ((Integer) operands[i]).intValue();
	}

	public String readString(int i) {
		return (String) operands[i];
	}

	public int readQueryInt(int i) {
		return ((Integer) query[i]).intValue();
	}

	public void stop() {
		stack.removeAllElements();
		active = false;
	}

	public void reset() {
		stop();
	}

	public void setActive(boolean b) {
		active = b;
	}

	public void setName(String s) {
		name = s;
	}

	public void close() {
		stop();
		functions.clear();
		ops = null;
	}
}
