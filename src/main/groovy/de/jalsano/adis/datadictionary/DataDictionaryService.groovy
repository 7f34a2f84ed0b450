/*
 * Declares lookups of entity models by dictionary and entity number or by entity number alone, a
 * database check that answers a DBState, and closing the EMF.
 */
package de.jalsano.adis.datadictionary

import de.jalsano.adis.datadictionary.model.EntityModel

/**
 * Zugriff auf ein DataDictionary
 */
interface DataDictionaryService {

    enum DBState {
        OK,
        WRONG_CREDENTIALS,
        NOT_FOUND,
        MISSING_PRIVILEGES,
        UNKNOWN_ERROR
    }

    EntityModel findUniqueEntityModelBy(String dataDict, Integer entityNr)

    EntityModel findFirstEntityModelBy(Integer entityNr)

    DBState checkDBState()

    void closeEMF()
}
