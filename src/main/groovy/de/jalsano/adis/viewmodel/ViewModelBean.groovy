package de.jalsano.adis.viewmodel

/**
 * The ViewModel Beans implementing this interface must have at least two different Strings to show in the UI
 * <ol>
 *     <li>Name</li>
 *     <li>ExtendedValue</li>
 * </ol>
 */
interface ViewModelBean {

    /**
     *
     * @return The extended value to show
     */
    String getExtendedValue()

    /**
     *  Returns the name only if a distinct
     *  solution is determinable without ambiguity, null otherwise
     *
     * @return the name if it is distinct or null
     */
    String getNameIfExists()
}
