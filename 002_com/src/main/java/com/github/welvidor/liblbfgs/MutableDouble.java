package com.github.welvidor.liblbfgs;

/** Trivial wrapper that allows a double to be modifed in-place. */
public class MutableDouble {
    /**
     * Public and mutable so a callee can hand a result back through an argument.
     */
    public double val;
    public MutableDouble() { this(0); }
    public MutableDouble(double val) { this.val = val; }
}
