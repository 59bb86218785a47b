/*
 * A user by uid, the key of its mutation and overlay rows.
 */
package auth

class User(val uid: String)
