package beldetia.calculations;

import java.util.Iterator;

/**
 * Easy-to-follow implementation of the points on the sphere algorithm.
 * The idea is to place grid points on the sphere spiraling
 * down from one pole to the other.  The vertical spacing of the points is
 * tricky, but basic polar coordinate systems can't distribute points
 * evenly enough at the poles.
 * <p>
 * Let
 * <blockquote>
 * <code>n&nbsp;=&nbsp;number of points desired<br>
 * </code>
 * </blockquote>
 *
 * Let us number the points
 * from 1 to n, with points 1 and n on the poles of the sphere.
 *
 * For k=1,...,n, the coordinates of the point numbered k are:
 * <blockquote>
 * <code>
 * x<sub>k</sub>=&nbsp;cos(&theta;<sub>k</sub>)sin(&Theta;<sub>k</sub>)<br>
 * y<sub>k</sub>=&nbsp;sin(&theta;<sub>k</sub>)sin(&Theta;<sub>k</sub>)<br>
 * z<sub>k</sub>=&nbsp;cos(&Theta;<sub>k</sub>)
 * </code>
 * </blockquote>
 * where
 * <blockquote>
 * <code>
 * &theta;<sub>k+1</sub> =&nbsp;&theta;<sub>k</sub>&nbsp;+&nbsp;3.6&nbsp;&nbsp(1/sqrt(n(1-h<sup>2</sup><sub>k+1</sub>)),
 * &nbsp;&nbsp;mod 2&pi;, &nbsp;&nbsp;&theta;<sub>1</sub>&nbsp;=&nbsp;&theta;<sub>n</sub>&nbsp;=&nbsp;0
 * </code>
 * </blockquote>
 * <blockquote>
 * <code>
 * h<sub>k</sub>&nbsp;=&nbsp;-1&nbsp;+&nbsp;2(k-1)/(n-1) <br>
 * &Theta;<sub> k</sub>&nbsp;=&nbsp;acos(h<sub>k</sub>)<br>
 * </code>
 * </blockquote>
 *
 */

public class PointsOnSphere implements Iterator<double[]> {
    private int n, k;
    /** theta and capital theta coordinate of the point */
    private double[] point;
    /** theta coordinate of the previous point */
    private double phiPrev;

    public PointsOnSphere(int px) {
	point = new double[2];
	k = 0;
	phiPrev = 0.0d;
	this.n = px;
    }
    
    public boolean hasNext() {
	return k < n;
    }
    
    /**
     * Returns the same array every call, so callers must copy it before calling next again.
     * point[0] is the polar angle and point[1] the azimuth. With n=1 the k/(n-1) term divides zero
     * by zero.
     */
    public double[] next() {
	double h = -1.0d + 2.0d*k/(n-1);	// cosine of the capital theta coordinate
	double theta = Math.acos(h);
	double phi = 0.0d;
	//north or south pole
	if(k == 0 || k == n-1){
	    phi = 0.0d;
	}
	else{
	    // The azimuth step grows toward the poles, where 1-h² is small. Example with n=100 and
	    // h=0: 3.6/10 = 0.36 rad.
	    phi = (phiPrev + 3.6d / Math.sqrt(n*(1.0d-h*h)))%(2.0d*Math.PI);
	}
	point[0] = theta;
	point[1] = phi;
	phiPrev = phi;
	k++;
	
	return point;
	
    }
    
    /**
     * Does nothing; points cannot be removed.
     */
    public void remove() {}
}
