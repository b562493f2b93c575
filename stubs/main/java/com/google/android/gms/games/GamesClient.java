// Stand-in for Play services' games library, which is not served: see Games.
package com.google.android.gms.games;

/**
 * The games client of a signed-in account; the project calls nothing on it.
 */
public class GamesClient {
}
