/*
 * Declares no members, so any object implementing it qualifies.
 */
package handlers

interface CallbackTarget
