/*
 * Dense matrix of doubles stored as a row-major 2-D array with its row and column counts, offering
 * factories, bounds-checked element access, arithmetic, row reduction and cofactor routines. The
 * elementary row operations multiplyRow, addRow and interchangeRow change a matrix in place, so
 * determinentFast, echelonForm, reducedEchelonForm and inverseFast call duplicate first and work
 * on the copy. The cofactor path runs from minor through the recursive determinent to adjoint and
 * inverse, while the fast path uses Gauss-Jordan elimination. Arithmetic results are new matrices.
 */
package de.fendedor.ivi.common.math;

public class Matrix {
	/**
	 * rows and cols must match the dimensions of elements; static methods read all three fields
	 * directly.
	 */
	int rows;
	int cols;
	double[][] elements;

		//-----------------------------------------------------------------------------------//
		// Static methods for various kinds of Matrices
		//-----------------------------------------------------------------------------------//
	
	//creates a scalar matrix with diagonal elements as K 
	public static Matrix createScalarMatrix(int iRows, int iCols, int K) {

		// Only positions with equal row and column index get K, even for a non-square shape: 2x3
		// with K = 5 gives [[5,0,0],[0,5,0]].
		double zero=0, scalar;
		scalar = K;
		Matrix matrix;
		matrix = new Matrix(iRows, iCols);
		
		for(int i = 0; i<iRows ; i++){
			for(int j = 0; j<iCols ; j++){
				if(i==j)
					matrix.elements[i][j] = scalar;
				else
					matrix.elements[i][j] = zero;
			}
		}
		
		return matrix;
	}

	//creates an identity matrix with diagonal elements as 1 and other as 0
	public static Matrix createIdentityMatrix(int iRows, int iCols) {
	
		return createScalarMatrix(iRows, iCols, 1);
	}

	//creates a unit matrix with all elements as 1
	public static Matrix createUnitMatrix(int iRows, int iCols) {
	
		double temp=1;
		Matrix matrix;
		matrix = new Matrix(iRows, iCols);
		
		for(int i = 0; i<iRows ; i++){
			for(int j = 0; j<iCols ; j++){
				matrix.elements[i][j] = temp;
			}
		}
		
		return matrix;
	}

	//creates a null matrix with all elements as 0
	public static Matrix createNullMatrix(int iRows, int iCols) {
	
		double temp=0;
		Matrix matrix;
		matrix = new Matrix(iRows, iCols);
		
		for(int i = 0; i<iRows ; i++){
			for(int j = 0; j<iCols ; j++){
				matrix.elements[i][j] = temp;
			}
		}
		
		return matrix;
	}

	//creates a vector from an array
	public static Matrix createVector(double ... v) {
		
		Matrix m;
		
		// n values make an n x 1 column vector.
		m= new Matrix(v.length,1);
		
		for(int i =0; i<v.length ; i++){
			m.set(i,0,v[i]);
		}
		
		return m;
	}

	
	//Not a static method. This is a Class constructor 
	public Matrix(double m[][]) {

		// The array is kept, not copied, so writes through the caller's array and through this
		// matrix are seen by both; the column count comes from the first row alone, and an array
		// with no rows fails at m[0].
		rows = m.length;
		cols = m[0].length;
		elements = m;
	}

	
	//Not a static method. This is a Class constructor
	public Matrix(int iRows, int iCols) {
	
		rows = iRows;
		cols = iCols;
		elements = new double[iRows][iCols];
	}

	public double get(int iRow, int iCol) {
	
		// The test is 0 <= index < size for both indices; anything else throws before the array is
		// touched.
		if(iRow >= 0 && iRow<=rows-1 && iCol >= 0 && iCol <=cols-1)
			return elements[iRow][iCol];
		else
			throw new IllegalArgumentException("Invalid index specified");
	}

	public void set(int iRow, int iCol, double value) {
	
		if(iRow >= 0 && iRow<=rows-1 && iCol >= 0 && iCol <=cols-1)
			elements[iRow][iCol] = value;
		else
			throw new IllegalArgumentException("Invalid index specified");
	}


	public String toString() {
		
		StringBuilder str = new StringBuilder();
		for(int i =0; i<rows; i++){
			for(int j = 0; j<cols;j++)
				str.append((elements[i][j])+"\t");
			str.append("\n");
		}
		return str.toString();
	}


	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public double quadraticSumElements(){
		// Sums the squares of all entries, e.g. [[1,2],[3,4]] gives 1 + 4 + 9 + 16 = 30.
		double r = 0;
		for(int i = 0; i<rows; i++){
			for (int j = 0; j<cols; j++){
				double t = elements[i][j];
				r+=t*t;
			}
		}
		return r;
	}

	public static Matrix minor(Matrix matrix, int iRow, int iCol){
		// Copies every entry outside row iRow and column iCol into a matrix one smaller each way;
		// m and n index the target, n restarting per kept row. For 3x3, minor(…, 0, 1) keeps rows
		// 1, 2 and columns 0, 2.
		Matrix minor = new Matrix(matrix.rows-1,matrix.cols-1);
		int m=0,n=0;
		for(int i = 0; i<matrix.rows; i++ ){
			if(i == iRow)
				continue;
			n=0;
			for(int j=0; j<matrix.cols; j++){
				if(j==iCol)
					continue;
				minor.elements[m][n] = matrix.elements[i][j];
				n++;
			}
			m++;
		}
		return minor;
	}

	//multiply a particular row by some fraction
	public void multiplyRow(int iRow, double frac){
			
		// The row operations check no indices and change this matrix in place.
		for(int j=0; j<cols;j++){
				elements[iRow][j] = elements[iRow][j] * frac;
		}
	}
	//add one row to another multiplied by a fraction, result is stored in row target
	public void addRow(int iTargetRow, int iSecondRow, double iMultiple){
		
		for(int j=0; j<cols; j++){
			elements[iTargetRow][j] = elements[iTargetRow][j] + (elements[iSecondRow][j] * iMultiple);
		}
	}
	//interchange row
	public void interchangeRow(int iRow1, int iRow2){
		double temp;
		for(int j=0; j<cols; j++){
			temp = elements[iRow1][j];
			elements[iRow1][j] = elements[iRow2][j];
			elements[iRow2][j] = temp;
		}
	}
	//concatenate two matrix with same number of rows
	public static Matrix concatenate(Matrix matrix1, Matrix matrix2){
		
		if(matrix1.rows != matrix2.rows)
			throw new IllegalArgumentException("Concatenation not possible");
		
		// Columns of matrix1 come first, then matrix2's shifted right by matrix1.cols: a 2x2 and a
		// 2x1 give a 2x3.
		Matrix matrix = new Matrix(matrix1.rows, matrix1.cols + matrix2.cols);
		
		for(int i=0; i<matrix.rows; i++){
			for(int j=0;j<matrix.cols; j++){
				if(j<matrix1.cols)
					matrix.elements[i][j] = matrix1.elements[i][j];
				else
					matrix.elements[i][j] = matrix2.elements[i][j-matrix1.cols];
			}
		}
		return matrix;
	}
	
	//determinent of a matrix using the row reduction method
	public double determinentFast()
	{
		if(rows !=cols)
			throw new IllegalArgumentException("Determinent of a non-square matrix doesn't exist");
		
		// Scaling a row by 1/pivot and adding row multiples change the determinant in known ways,
		// so det is the product of pivots with one sign flip per swap.
		double det = 1;
		try{
			Matrix ReducedEchelonMatrix = this.duplicate();
			
			for(int i= 0; i<rows; i++)
			{
				if(ReducedEchelonMatrix.elements[i][i] == 0){
					// Every lower row with a nonzero entry in this column is swapped in, each swap
					// flipping the sign; the last such row ends as pivot.
					for(int j=i+1; j<ReducedEchelonMatrix.rows; j++ ){
						if(ReducedEchelonMatrix.elements[j][i] !=0){
							ReducedEchelonMatrix.interchangeRow(i,j);
							det = -det;
						}
					}
				}
				//no pivot left in this column, so the matrix is singular
				if(ReducedEchelonMatrix.elements[i][i] == 0)
					return 0;
				// For [[0,2],[3,4]]: the swap gives det -1, pivot 3 gives -3, row 0 becomes [1,
				// 4/3], row 1 stays [0,2], then pivot 2 gives -6, equal to 0*4 - 2*3.
				det = det*ReducedEchelonMatrix.elements[i][i];
				// With the pivot scaled to 1, the multiplier for each other row is minus that
				// row's entry in column i.
				ReducedEchelonMatrix.multiplyRow(i, 1/ReducedEchelonMatrix.elements[i][i]);
				for(int j=i+1;j<ReducedEchelonMatrix.rows; j++)
					ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
				for(int j=i-1; j>=0; j--)
					ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
			}				
			
			return det;
		}
			catch (Throwable e) {
				// Any failure during elimination, errors included, surfaces as
				// IllegalArgumentException.
				throw new IllegalArgumentException("Determinent of the given matrix could not be calculated");
			}
		
	}
	
	//determinent of a matrix using the cofactor method
	public double determinent(){
		return determinent(this);
	}

	private double determinent(Matrix matrix) {
		double det =0;


		if(matrix.rows != matrix.cols)
			throw new IllegalArgumentException("Determinent of a non-square matrix doesn't exist");

		// A 0x0 matrix has the empty product 1 as its determinant.
		if(matrix.rows ==0)
			return 1;
		if(matrix.rows ==1){
			return matrix.elements[0][0];
		}

		for(int j=0; j<matrix.cols; j++){
			// Expands along the first row, each entry times its minor's determinant with sign
			// (-1)^j: [[1,2],[3,4]] gives 1*4 - 2*3 = -2. The recursion makes the work grow
			// factorially with size.
			det += matrix.elements[0][j] * determinent(minor(matrix,0,j)) * (int) Math.pow(-1,0+j);
		}
		return det;
	}

	//row reduces a matrix to Echelon Form and returns the reduced matrix
	public Matrix echelonForm(){
		try{
			Matrix EchelonMatrix = this.duplicate();
			// Only the first min(rows, cols) diagonal positions are tried as pivots, each in its
			// own column.
			for(int i= 0; i<rows && i<cols; i++){
				//check for 0 leading entry
				if(EchelonMatrix.elements[i][i] == 0){	
					for(int j=i+1; j<EchelonMatrix.rows; j++ ){
						if(EchelonMatrix.elements[j][i] !=0)
							EchelonMatrix.interchangeRow(i,j);
					}
				}
				// A column with no nonzero entry from row i down gets no elimination step.
				if(EchelonMatrix.elements[i][i] != 0){
					// When the pivot is not 1, any lower row with exactly 1 in this column is
					// swapped up, so the division below is by 1.
					if(EchelonMatrix.elements[i][i] !=1)
						for(int j=i+1; j<EchelonMatrix.rows; j++ ){
							if(EchelonMatrix.elements[j][i] == 1)
								EchelonMatrix.interchangeRow(i,j);
					
						}
				
					EchelonMatrix.multiplyRow(i, 1/EchelonMatrix.elements[i][i]);
					// Only rows below the pivot are cleared; reducedEchelonForm adds an upward
					// pass.
					for(int j=i+1; j<EchelonMatrix.rows; j++)
						EchelonMatrix.addRow(j,i,-EchelonMatrix.elements[j][i]);
			
				}
			}
			return EchelonMatrix;
		}
			catch (Throwable e) {
				throw new IllegalArgumentException("Matrix can not be reduced to Echelon form");
			}	
	}

	//row reduces a matrix to Reduced Echelon Form and returns the reduced matrix
	public Matrix reducedEchelonForm(){
		try{
			Matrix ReducedEchelonMatrix = this.duplicate();
	
			for(int i= 0; i<rows && i<cols; i++){
				//check for 0 leading entry
				if(ReducedEchelonMatrix.elements[i][i] == 0){	
					for(int j=i+1; j<ReducedEchelonMatrix.rows; j++ ){
						if(ReducedEchelonMatrix.elements[j][i] !=0)
							ReducedEchelonMatrix.interchangeRow(i,j);
					}
				}
				if(ReducedEchelonMatrix.elements[i][i] != 0){
					if(ReducedEchelonMatrix.elements[i][i] !=1)
						for(int j=i+1; j<ReducedEchelonMatrix.rows; j++ ){
							if(ReducedEchelonMatrix.elements[j][i] == 1)
								ReducedEchelonMatrix.interchangeRow(i,j);
					
						}
				
					ReducedEchelonMatrix.multiplyRow(i, 1/ReducedEchelonMatrix.elements[i][i]);
					for(int j=i+1;j<ReducedEchelonMatrix.rows; j++)
						ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
					// This pass clears entries above the pivot, leaving it alone in its column.
					for(int j=i-1; j>=0; j--)
						ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
				}
			}
		
			return ReducedEchelonMatrix;
		}
	
			catch (Throwable e) {
				throw new IllegalArgumentException("Matrix can not be reduced to Echelon form");
			}	
	}

	//finds inverse of the matrix the row reduction method
	public Matrix inverseFast()
	{
		// Singular matrices are rejected by determinentFast before any division takes place.
		if(determinentFast()==0)
			throw new IllegalArgumentException("Inverse of a singular matrix is not possible");
		
		try{
			// Every row operation on the copy is repeated here, so when the copy reaches the
			// identity this matrix holds the inverse.
			Matrix IdentityMatrix = Matrix.createIdentityMatrix(rows,cols);
			Matrix ReducedEchelonMatrix = this.duplicate(); 
		
			for(int i= 0; i<rows; i++){
			
				if(ReducedEchelonMatrix.elements[i][i] == 0){	
					for(int j=i+1; j<ReducedEchelonMatrix.rows; j++ ){
						if(ReducedEchelonMatrix.elements[j][i] !=0){
							ReducedEchelonMatrix.interchangeRow(i,j);
							IdentityMatrix.interchangeRow(i,j);
						}
					}
				}
				// The identity row is scaled first, because scaling the pivot row first would turn
				// the divisor into 1.
				IdentityMatrix.multiplyRow(i, 1/ReducedEchelonMatrix.elements[i][i]);
				ReducedEchelonMatrix.multiplyRow(i, 1/ReducedEchelonMatrix.elements[i][i]);
				for(int j=i+1;j<ReducedEchelonMatrix.rows; j++){
					// The multiplier is read before the next line zeroes that entry; swapping the
					// two lines would add nothing to the identity side.
					IdentityMatrix.addRow(j, i, -ReducedEchelonMatrix.elements[j][i]);
					ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
				}
				for(int j=i-1; j>=0; j--){
					IdentityMatrix.addRow(j, i, -ReducedEchelonMatrix.elements[j][i]);
					ReducedEchelonMatrix.addRow(j,i,-ReducedEchelonMatrix.elements[j][i]);
				}
				}
		
			// For [[2,0],[0,4]] the result is [[0.5,0],[0,0.25]].
			return IdentityMatrix;
		}
			catch (Throwable e) {
				throw new IllegalArgumentException("Inverse of the given matrix could not be calculated");
			}	
		
	}
	
	//find the inverse of the matrix using the adjoint method
	public Matrix inverse()
	{
		if(determinent() ==0)
			throw new IllegalArgumentException("Inverse of a singular matrix is not possible");
	
		// For [[1,2],[3,4]]: det -2 and adjoint [[4,-2],[-3,1]] give [[-2,1],[1.5,-0.5]]. The
		// cofactor determinant is computed twice here.
		return adjoint().multiply(1/determinent());
		
	}
	//find the adjoint of the matrix
	public Matrix adjoint()
	{
		if(rows !=cols)
			throw new IllegalArgumentException("Adjoint of a non-square matrix does not exists");
		
		Matrix AdjointMatrix = new Matrix(rows,cols);
		for(int i=0; i<rows; i++)
			for(int j=0;j<cols; j++){
				// Each cofactor is the signed determinant of the minor without row i and column j;
				// a 1x1 matrix has a 0x0 minor with determinant 1, so its adjoint is [[1]].
				AdjointMatrix.elements[i][j] = Math.pow(-1, i+j) * minor(this,i,j).determinent();
			}
		
		// The adjoint is the transpose of the cofactor matrix.
		AdjointMatrix = AdjointMatrix.transpose();
		return AdjointMatrix;
	}
	
	//find the transpose of matrix
	public Matrix transpose(){
		Matrix TransposeMatrix = new Matrix(cols,rows);
		for(int i=0; i<TransposeMatrix.rows; i++ )
			for(int j =0; j<TransposeMatrix.cols;j++){
				TransposeMatrix.elements[i][j] = elements[j][i];
			}
		return TransposeMatrix;
	}
	
	//create a duplicate of a given matrix
	public Matrix duplicate(){
		
		// Copies the values into a new array, unlike the array constructor, which keeps the
		// caller's array.
		Matrix matrix = new Matrix(rows,cols);
		
		for(int i =0; i<rows; i++){
			for(int j = 0; j<cols;j++)
				matrix.elements[i][j] = elements[i][j];
		}
		return matrix;
	}

	//negates a matrix
	public Matrix negate(){
		Matrix result;
		result = new Matrix(rows, cols);
		
		for(int i = 0;i<result.rows;i++){
			for(int j = 0; j<result.cols;j++){
				result.elements[i][j] = -(elements[i][j]);
			}
		}
		return result;
	}

	//adds two matrix
	public Matrix add(Matrix matrix2){
		Matrix result;

		// Both dimensions must agree exactly; entries are then added position by position.
		if(rows != matrix2.rows || cols != matrix2.cols)
			throw new IllegalArgumentException("Operation not possible");
		
		result = new Matrix(rows,cols);
		
		for(int i=0; i<result.rows; i++){
			for(int j=0; j<result.cols; j++){
				result.elements[i][j] = elements[i][j]+matrix2.elements[i][j];
			}
		}
		return result;
	}

	//multiplies two matrices
	
	public Matrix multiply(Matrix matrix2){
		Matrix result;

		if(this.cols != matrix2.rows)
			throw new IllegalArgumentException("Operation not possible");
		// The result has this matrix's rows and matrix2's columns and starts at zero so products
		// can be summed into it.
		result =createNullMatrix(rows,matrix2.cols);
		
		for(int i=0;i<result.rows; i++){
			for(int j=0;j<result.cols; j++){
				for(int k = 0; k < this.cols; k++){
					// Entry (i, j) is the dot product of row i of this matrix and column j of
					// matrix2.
					result.elements[i][j]+=elements[i][k] * matrix2.elements[k][j];
				}
			}
		}
		return result;
	}

	//multiplies a matrix by a scalar
	public Matrix multiply(double frac){
		Matrix result;
		result = new Matrix(this.rows,this.cols);

		for(int i=0; i<rows; i++)
			for(int j=0; j< cols; j++)
				result.elements[i][j] = elements[i][j] * frac;
	
		return result;
	}

}
