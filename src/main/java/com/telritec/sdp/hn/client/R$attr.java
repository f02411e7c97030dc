/*
 * Empty holder class with no members, so there is nothing in it to reference.
 */
package com.telritec.sdp.hn.client;

public final class R$attr
{
}
