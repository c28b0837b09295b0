/*
 * Read-only contract for an object exposing an integer width and height.
 */
package fensatec.myxteam.azure;

public interface ISize {
	int width();

	int height();
}
