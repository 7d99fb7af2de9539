/*
 * Common parent of the contact, group, status and message sources; it declares no members.
 */
package app.contacts

interface ContactSource
