package com.github.welvidor.liblbfgs;

/**
 * Represents a function in mathematical sense, for use with this implementation of L-BFGS.
 *
 */
public interface Function {

    /**
     * The size of the array expected by valueAt, and returned by gradientAt.
     * @return the size of the array expected by valueAt, and returned by gradientAt
     */
    public abstract int getDimension();

    /**
     * Determines the value of the function at a given point x.
     * @param point A vector of getDimension() parameters.
     * @return the value of the function at the point x.
     */
    public abstract double valueAt(double[] point);

    /**
     * Determines the gradient (vector of partial derivatives) of the function at a given point x.
     * @param point A vector of getDimension() parameters.
     * @return The vector of partial derivatives at point x.
     */
    public abstract double[] gradientAt(double[] point);

}
