/*
 * States of a list footer: load more, loading, or nothing more.
 */
package com.priberia.lapapaya.enums;

public enum FooterStatus {
    LoadMore, Loading, NoMore
}
