/*
 * Forgets the pending order, so a later paymentStatusCheck falls back to checkMembership.
 */
package app.membership.payment

import com.solvenia.vv.ui.membership.MembershipActivity

suspend fun MembershipActivity.clearPendingOrder() {
    this.noteId = null
    this.calculatedPrice = 0.0
}
