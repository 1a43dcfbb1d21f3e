/*
 * Defines three access levels: hidden, read-only and full.
 */
package com.velmevo.configurator.domain.models

enum class AccessLevel {
    HIDDEN, READ_ONLY, FULL
}
