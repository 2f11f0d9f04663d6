package GarleRia.util;

/**
  * solve solves the linear system $Ax = b$ for $x$. mvmult adds the
  * product of a matrix and a vector to a result vector.
  */
public class Solver {

    /**
     * Adds into b rather than overwriting it, so b must start zeroed for a plain product; x.length
     * sets both loop bounds.
     */
    public static void mvmult(double[][] A, double[] x, double[] b) {
        for(int i = 0; i<x.length; i++)
            for(int j = 0; j<x.length; j++)
                b[i] += A[i][j]*x[j];
    }

    // Solves Ax = b for x
    public static void solve(double[][] A_in, double[] x, double[] b_in) 
                                   throws PerformanceException {
        // set up matrix
        double[][] A = new double[A_in.length][A_in[0].length + 1];
        // b is copied in as an extra last column, leaving A_in and b_in unchanged.
        for(int row = 0; row < A_in.length; row++) {
            for(int col = 0; col < A_in[row].length; col++) {
                A[row][col] = A_in[row][col];
            }
            A[row][A_in[0].length] = b_in[row];
        }

       // eliminate entries above the diagonal, bottom row first
       int n = b_in.length;  // assume: x.length == b_in.length

       // There are no row swaps, so a zero diagonal entry throws instead of being reordered.
       for(int row = n-1; row>0; row--) {

           double pivot = A[row][row];
           if (pivot == 0) {
               throw new PerformanceException("Zero pivot encountered");
           }
           // normalize pivot row
           for(int col=0; col<n+1; col++) {
               A[row][col] /= pivot;
           }
           // use pivot row to normalize remaining rows
           for(int row2=row-1; row2>= 0; row2--) {
               double zero_me = A[row2][row];
               if(zero_me != 0) {
                   for(int col=0; col<n+1; col++) {
                       A[row2][col] -= A[row][col]*zero_me;
                  }
               }
           }
       }

       // solve (forward substitute to find x)
       double pivot = A[0][0];
       if (pivot == 0) {
           throw new PerformanceException("Zero pivot encountered");
       }
       for(int col=0; col<n+1; col++) {
           A[0][col] /= pivot;
       }
       // subtract the already solved values from the remaining rows
       for(int col=0; col<n-1; col++) {
           for(int row=col + 1; row< n; row++) {
               A[row][n] -= A[row][col]*A[col][n];
	       A[row][col] = 0;
           }
       }
       for(int row=0; row<n; row++) {
           x[row] = A[row][n];
       }

    }
}
