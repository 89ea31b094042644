/*
 * A mutable 2D float vector. Static helpers return new vectors, while addInPlace, set and assign
 * change this one and return it for chaining. Angles are in radians except in the two conversion
 * helpers.
 */
package app.color.store;

public class Vector2 {
	
	private float x;
	private float y;
	
	public static Vector2 add(Vector2 a, Vector2 b) {
		return new Vector2(a.x + b.x, a.y + b.y);
	}
	
	public static float radiansToDegrees(float theta) {
		return (float) (theta * 180.0 / Math.PI);
	}
	
	public static float distance(Vector2 a, Vector2 b) {
		return subtract(a, b).length();
	}

	/**
	 * A zero-length vector gives (0, 0) instead of dividing by zero.
	 */
	public static Vector2 normalize(Vector2 v) {
		
		float length = v.length();
		
		if (length == 0f) {
			return new Vector2();
		}
		
		float normalX = v.x / length;
		float normalY = v.y / length;
		
		return new Vector2(normalX, normalY);		
	}

	public Vector2 addInPlace(Vector2 v) {
		x += v.getX();
		y += v.getY();
		return this;
	}
	
	public static float degreesToRadians(float degrees) {
		return (float) Math.toRadians((double) degrees);
	}

	/**
	 * Builds the four corners of a width by height box, scaled by scaleX and scaleY and centred on
	 * center. The order is top-left, top-right, bottom-right, bottom-left, and each corner is then
	 * rotated about center by rotation radians. A rotation of 0 leaves the box axis-aligned.
	 */
	public static Vector2[] computeRotatedCorners(Vector2 center, float width, float height, float scaleX, float scaleY,
			float rotation) {
		
		float halfHeight = ((height * scaleY) / 2f);
		float halfWidth = ((width * scaleX) / 2f);

		Vector2 topLeft = new Vector2(center.getX() - halfWidth, center.getY() - halfHeight);
		Vector2 topRight = new Vector2(center.getX() + halfWidth, center.getY() - halfHeight);
		Vector2 bottomRight = new Vector2(center.getX() + halfWidth, center.getY() + halfHeight);
		Vector2 bottomLeft = new Vector2(center.getX() - halfWidth, center.getY() + halfHeight);
		
		Vector2[] cornerPoints = { topLeft, topRight, bottomRight, bottomLeft };
		
		for (int i = 0; i < cornerPoints.length; i++) {
			
			Vector2 point = cornerPoints[i];
			
			float tempX = point.getX() - center.getX();
			float tempY = point.getY() - center.getY();
			
			float rotX = (float) Math.cos(rotation) * tempX - (float) Math.sin(rotation) * tempY;
			float rotY = tempX * (float) Math.sin(rotation) + tempY * (float) Math.cos(rotation);
			
			point.set(rotX + center.getX(), rotY + center.getY());			
		}
		
		return cornerPoints;		
	}

	/**
	 * Signed difference of the directions of b and a in radians, not wrapped: a = (1, 0) and b =
	 * (0, 1) give about π/2. Results lie between -2π and 2π, and a zero vector counts as angle 0.
	 */
	public static float angleBetween(Vector2 a, Vector2 b) {
		
		Vector2 normalizedA = normalize(a);		
		Vector2 normalizedB = normalize(b);
		
		return (float) (Math.atan2(normalizedB.y, normalizedB.x) - Math.atan2(normalizedA.y, normalizedA.x));
		
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public Vector2(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
	
	public Vector2(Vector2 vector) {
		this.x = vector.x;
		this.y = vector.y;
	}

	/**
	 * x and y start at 0.
	 */
	public Vector2() {
		super();
	}

	public static Vector2 subtract(Vector2 a, Vector2 b) {
		return new Vector2(a.x - b.x, a.y - b.y);
	}

	public Vector2 copy() {
		return new Vector2(x, y);
	}
	
	public Vector2 set(float x, float y) {
		
		this.x = x;	
		this.y = y;	
		
		return this;
	}
	
	public Vector2 assign(Vector2 v2) {

		this.x = v2.getX();	
		this.y = v2.getY();	
		
		return this;
	}
	
	/**
	 * Positive theta turns the x axis toward the y axis: (1, 0) rotated by π/2 gives about (0, 1).
	 */
	public static Vector2 rotate(Vector2 v, float theta) {
		
		float xPrime = (float) (v.x * Math.cos(theta) - v.y * Math.sin(theta));
		float yPrime = (float) (v.x * Math.sin(theta) + v.y * Math.cos(theta));
		
		return new Vector2(xPrime, yPrime);
		
	}

	/**
	 * Prints four decimals using the default locale's decimal separator.
	 */
	public String toString() {

		String objectString = String.format("(%.4f, %.4f)", x, y);

		return objectString;
	}

}
