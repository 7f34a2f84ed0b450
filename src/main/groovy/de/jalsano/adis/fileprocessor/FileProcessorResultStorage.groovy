/*
 * Groups a stream of parsed file values and error messages by the entity they follow. Each stored
 * entity opens a group, later values join it, and storing the next entity or calling flush closes
 * that group into a result bean. Error messages are also kept in one running list for the whole
 * file.
 */
package de.jalsano.adis.fileprocessor

import de.jalsano.adis.errorhandling.ErrorMessageBean
import de.jalsano.adis.parser.filedata.FileValueDataBean
import de.jalsano.adis.resolver.ResolvedEntityBean

import org.apache.log4j.Logger

class FileProcessorResultStorage {
    private static final Logger logger = Logger.getLogger(FileProcessorResultStorage)

    private List<FileProcessorResultBean> results = []

    private ResolvedEntityBean currentEntityData = null
    private List<FileValueDataBean> currentValueDataForEntity = []
    private List<ErrorMessageBean> currentErrorMessagesForEntity = []

    private List<ErrorMessageBean> accumulatedErrorMessages = []

    private Boolean endOfFileReached = false

    /**
     * A new entity first flushes the open group, so the previous entity's data is kept; a null
     * entity is ignored.
     */
    void storeEntity(ResolvedEntityBean entityData){
        if (entityData != null){
            if (currentEntityData != null){
                flush()
            }
            currentEntityData = entityData

        }
    }

    void storeValue(FileValueDataBean valueData){
        // Values that arrive before any entity are dropped.
        if (currentEntityData != null && valueData != null){
            currentValueDataForEntity.add(valueData)
        }
    }

    void storeErrorMessages(List<ErrorMessageBean> errorMessages){
        if (errorMessages){
            accumulatedErrorMessages.addAll(errorMessages)
            // Messages that arrive while no entity is open stay here and are attached to the next
            // entity flushed.
            currentErrorMessagesForEntity.addAll(errorMessages)
        }
    }

    void endOfFileReached(){
        endOfFileReached = true
    }

    /**
     * Must be called after the last entity, because nothing else closes the final group.
     */
    void flush(){
        if (currentEntityData != null){
            results.add(new FileProcessorResultBean(entity: currentEntityData,
                    values: currentValueDataForEntity,
                    errorMessages: currentErrorMessagesForEntity))
            currentEntityData = null
            currentValueDataForEntity = []
            currentErrorMessagesForEntity = []
        }
    }

    List<FileProcessorResultBean> getResults() {
        return results
    }

    List<ErrorMessageBean> getErrorMessages() {
        return accumulatedErrorMessages
    }

    Boolean isEndOfFileReached() {
        return endOfFileReached
    }

}
