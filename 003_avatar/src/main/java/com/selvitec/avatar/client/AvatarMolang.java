package com.selvitec.avatar.client;

/**
 * Just enough MoLang to animate a local avatar.
 *
 * <p>A MoLang expression is a small maths program written by modelling tools
 * to describe how a value changes over time.  This is not the whole language:
 * there are no statements, no strings, no structures.  It is the numeric core,
 * compiled once into a tree and evaluated each time it is sampled.
 *
 * <p>What the evaluator may read is closed:
 * <ul>
 *   <li>{@code query.time} / {@code query.speed} – how far, and how fast, the
 *       animation being sampled has gone;</li>
 *   <li>{@code variable.x} – the avatar's own variables, set with
 *       {@link #setVariable};</li>
 *   <li>{@code math.pi}, and the {@code math.} functions sin, cos, abs, min,
 *       max and clamp.</li>
 * </ul>
 * A name is never resolved against anything else, so an expression can read
 * nothing it was not given.
 *
 * <p>{@code variable.x} is bound to a slot when the expression is compiled and
 * reads that slot's current value whenever it is evaluated.
 *
 * <p>Division by zero collapses to zero, so one mistyped divisor cannot make a
 * model fly off towards infinity.
 */
public final class AvatarMolang {
	/** At most this many of an avatar's variables compile to a slot; more is an error. */
	public static final int MAX_VARIABLES = 64;

	/**
	 * Parallel arrays: slot i holds NAMES[i] and VALUES[i], and only slots below count are in use.
	 * They are static, so every compiled expression shares the same variables.
	 */
	private static final String[] NAMES = new String[MAX_VARIABLES];
	private static final double[] VALUES = new double[MAX_VARIABLES];
	private static int count;

	/** The time of the animation being sampled at this moment. */
	private static double time;

	/**
	 * What query.speed reads. Like time, it changes only through context.
	 */
	private static double speed;

	private AvatarMolang() {
	}

	/**
	 * A compiled expression. Each eval reads time, speed and the variable slots as they are at
	 * that moment, so one tree gives new results as those change.
	 */
	public static abstract class Node {
		public abstract double eval();
	}

	/**
	 * Point {@code query.time} and {@code query.speed} at the animation about to
	 * be sampled.  Whatever was pointed at before is simply replaced.
	 */
	public static void context(final double t, final double s) {
		time = t;
		speed = s;
	}

	/**
	 * Set an avatar variable, creating its slot if it has none yet.
	 *
	 * @param name  the bare name, so "scale" stands for variable.scale
	 * @param value its value
	 */
	public static void setVariable(final String name, final double value) {
		// Throws if the name is new and all MAX_VARIABLES slots are already taken.
		VALUES[slot(name, true)] = value;
	}

	/**
	 * One of the avatar's variables, as set above, or zero if it was never set.
	 */
	public static double variable(final String name) {
		final int slot = slot(name, false);
		return slot < 0 ? 0.0 : VALUES[slot];
	}

	/**
	 * Find a name's slot, assigning one when asked to.
	 */
	private static int slot(final String name, final boolean create) {
		// A linear scan over at most 64 names. Setting the same name twice reuses its slot.
		for (int i = 0; i < count; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		if (!create) {
			return -1;
		}
		if (count >= MAX_VARIABLES) {
			throw new IllegalArgumentException("the avatar has more than " + MAX_VARIABLES + " variables");
		}
		// A slot is never freed or moved, so an index bound into a compiled node keeps pointing at
		// the same name.
		NAMES[count] = name;
		return count++;
	}

	/**
	 * Compile an expression.
	 *
	 * @throws IllegalArgumentException on anything outside the grammar
	 */
	public static Node compile(final String source) {
		final Parser parser = new Parser(source);
		final Node node = parser.expression();
		// This rejects trailing text. For "1 2", the parser reads "1" and then fails on "2".
		parser.end();
		return node;
	}

	/**
	 * The value itself, or zero when it is NaN or infinite.
	 */
	static double finite(final double v) {
		return Double.isFinite(v) ? v : 0.0;
	}

	private static final class Parser {
		private final String text;
		private int at;

		Parser(final String source) {
			// Trimming here lets end() accept trailing whitespace.
			this.text = source.trim();
		}

		/**
		 * @code expression := term (('+' | '-') term)*
		 */
		Node expression() {
			// The loop folds to the left, so "8 - 2 - 1" is (8 - 2) - 1 = 5.
			Node left = term();
			while (true) {
				skip();
				if (peek('+')) {
					at++;
					final Node a = left;
					final Node b = term();
					left = new Node() {
						public double eval() {
							return a.eval() + b.eval();
						}
					};
				} else if (peek('-')) {
					at++;
					final Node a = left;
					final Node b = term();
					left = new Node() {
						public double eval() {
							return a.eval() - b.eval();
						}
					};
				} else {
					return left;
				}
			}
		}

		/** @code term := factor (('*' | '/') factor)*
		 */
		Node term() {
			Node left = factor();
			while (true) {
				skip();
				if (peek('*')) {
					at++;
					final Node a = left;
					final Node b = factor();
					left = new Node() {
						public double eval() {
							return a.eval() * b.eval();
						}
					};
				} else if (peek('/')) {
					at++;
					final Node a = left;
					final Node b = factor();
					left = new Node() {
						public double eval() {
							// Both 1 / 0 (infinity) and 0 / 0 (NaN) come out as 0.
							return finite(a.eval() / b.eval());
						}
					};
				} else {
					return left;
				}
			}
		}

		/** @code factor := '-' factor | primary
		 */
		Node factor() {
			skip();
			// Unary minus binds tighter than * and /. So "-2 * 3" is (-2) * 3, and "--1" is 1.
			if (peek('-')) {
				at++;
				final Node inner = factor();
				return new Node() {
					public double eval() {
						return -inner.eval();
					}
				};
			}
			return primary();
		}

		/** @code primary := number | '(' expression ')' | name ['(' args ')']
		 */
		Node primary() {
			skip();
			if (at >= text.length()) {
				throw new IllegalArgumentException("the expression ends too early: " + text);
			}
			final char c = text.charAt(at);
			if (c == '(') {
				at++;
				final Node inner = expression();
				expect(')');
				return inner;
			}
			// Only digits and dots are taken, with no sign or exponent. "1.2.3" and "." are
			// scanned whole and then rejected by parseDouble.
			if (Character.isDigit(c) || c == '.') {
				final int start = at;
				while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
					at++;
				}
				final double value;
				try {
					value = Double.parseDouble(text.substring(start, at));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("not a number: " + text.substring(start, at));
				}
				return new Node() {
					public double eval() {
						return value;
					}
				};
			}
			if (!Character.isLetter(c) && c != '_') {
				throw new IllegalArgumentException("unexpected character " + c + " in " + text);
			}
			final int start = at;
			while (at < text.length() &&
					(Character.isLetterOrDigit(text.charAt(at)) || text.charAt(at) == '_' || text.charAt(at) == '.')) {
				at++;
			}
			return name(text.substring(start, at));
		}

		/** @code name := 'query.time' | 'query.speed' | 'variable.x' | 'math.sin' | ...
		 */
		Node name(final String name) {
			switch (name) {
				case "query.time":
					return new Node() {
						public double eval() {
							return AvatarMolang.time;
						}
					};
				case "query.speed":
					return new Node() {
						public double eval() {
							return AvatarMolang.speed;
						}
					};
				case "math.pi":
					return new Node() {
						public double eval() {
							return Math.PI;
						}
					};
				default:
					break;
			}
			if (name.startsWith("variable.")) {
				// Bind the slot now; the value is read from it on every evaluation.
				final int slot = slot(name.substring("variable.".length()), true);
				return new Node() {
					public double eval() {
						return VALUES[slot];
					}
				};
			}
			if (name.startsWith("math.")) {
				return function(name);
			}
			throw new IllegalArgumentException("unknown name " + name);
		}

		/** @code function := 'math.' ('sin'|'cos'|'abs'|'min'|'max'|'clamp') '(' args ')'
		 */
		Node function(final String name) {
			// The argument count is fixed. "math.min(1)" fails at the expected ','.
			final int arity = switch (name) {
				case "math.sin", "math.cos", "math.abs" -> 1;
				case "math.min", "math.max" -> 2;
				case "math.clamp" -> 3;
				default -> throw new IllegalArgumentException("unknown function " + name);
			};
			expect('(');
			final Node[] args = new Node[arity];
			for (int i = 0; i < arity; i++) {
				args[i] = expression();
				if (i + 1 < arity) {
					expect(',');
				}
			}
			expect(')');
			switch (name) {
				case "math.sin":
					return new Node() {
						public double eval() {
							// Arguments are in degrees, so math.sin(90) is 1.
							return Math.sin(Math.toRadians(args[0].eval()));
						}
					};
				case "math.cos":
					return new Node() {
						public double eval() {
							return Math.cos(Math.toRadians(args[0].eval()));
						}
					};
				case "math.abs":
					return new Node() {
						public double eval() {
							return Math.abs(args[0].eval());
						}
					};
				case "math.min":
					return new Node() {
						public double eval() {
							return Math.min(args[0].eval(), args[1].eval());
						}
					};
				case "math.max":
					return new Node() {
						public double eval() {
							return Math.max(args[0].eval(), args[1].eval());
						}
					};
				default:
					return new Node() {
						public double eval() {
							// clamp(value, low, high). For example, clamp(5, 0, 3) is 3. When low
							// exceeds high, low wins: clamp(5, 4, 2) is 4.
							return Math.max(args[1].eval(), Math.min(args[2].eval(), args[0].eval()));
						}
					};
			}
		}

		void end() {
			skip();
			if (at != text.length()) {
				throw new IllegalArgumentException("unexpected text after the expression: " + text.substring(at));
			}
		}

		private void expect(char c) {
			skip();
			// Whitespace is skipped first, so "( 1 )" and "(1)" parse alike.
			if (!peek(c)) {
				throw new IllegalArgumentException("expected " + c + " in " + text);
			}
			at++;
		}

		private boolean peek(char c) {
			return at < text.length() && text.charAt(at) == c;
		}

		private void skip() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
