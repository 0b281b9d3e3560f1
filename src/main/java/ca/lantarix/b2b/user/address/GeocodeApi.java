package ca.lantarix.b2b.user.address;

/**
 * Api for geocoding service
 */
interface GeocodeApi {
}
