/*
 * Holds a number of parcels and an interest flag that defaults to false; both are mutable vars.
 */
package stone.providers.model.auth.payment

data class InstalmentData(
    var numberOfParcels: Int,
    var withInterest: Boolean = false
)
