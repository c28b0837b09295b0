/*
 * Adds nothing to UserNotifyLog; it is a separate type with the same members.
 */
package fensatec.myxteam.objects.notify;

public class Socket8 extends UserNotifyLog {

}
