/*
 * Equality and hashing for any ISize by width and height. Two sizes are equal when both fields
 * match, and the hash is width*31+height, so 2x3 gives 65.
 */
package fensatec.myxteam.azure;

public class SizeEqualsAndHashCode {
	private SizeEqualsAndHashCode() {

	}

	static boolean equals(ISize thisSize, Object o) {
		if (thisSize == o)
			return true;

		if (o == null)
			return false;

		if (o instanceof ISize) {
			ISize other = (ISize) o;
			if (thisSize.width() != other.width())
				return false;
			else if (thisSize.height() != other.height())
				return false;

			return true;
		}
		return false;
	}

	static int hashCode(ISize thisSize) {
		return thisSize.width() * 31 + thisSize.height();
	}
}
