/*
 * Extends the Firebase messaging service base class without overriding or adding any members.
 */
package fensatec.myxteam.amazon.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
}
