/*
 * An empty class that declares no fields, methods or constructors.
 */
package fensatec.teamwork;

public class DataBindingTriggerClass {
}
