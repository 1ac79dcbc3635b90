/*
 * Firebase instance-ID service with no overrides, inheriting the base class behaviour.
 */
package com.torrofen.offerte.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

}
