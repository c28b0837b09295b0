/*
 * Declares an empty public class with no fields or methods.
 */
package fensatec.myxteam.amazon.badger;

public class AndroidUtilities {
}
