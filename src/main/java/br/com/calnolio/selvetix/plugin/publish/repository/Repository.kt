package br.com.calnolio.selvetix.plugin.publish.repository

/**
 * An [Repository] class representing a repository for publication.
 */
open class Repository {

    /**
     * Property [supportedKMP] representing if the current repository supports KMP publication.
     * **Must be defined as `true` or `false` depending on the repository publication support of
     * KMP.**
     */
    open var supportedKMP = false

    /**
     * Property [name] representing the repository's name (when inside the project for identification
     * purpose).
     */
    open var name = ""

    /**
     * Property [url] representing the repository's URL (defaulted to Empty).
     */
    open var url = ""

    /**
     * Property [username] representing the repository's username (defaulted to Empty).
     */
    open var username = ""

    /**
     * Property [password] representing the repository's password (defaulted to Empty).
     */
    open var password = ""

    /**
     * Property [production] representing if the current repository is for production usage.
     * **Must be defined as `true` or `false` depending on the repository publish target.**
     * - `true` for this repository with default as `true`.
     */
    open var production = true
}
