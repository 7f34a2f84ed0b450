/*
 * Gives lookup access to a data dictionary held in an H2 database through JPA with EclipseLink.
 * The factory and one EntityManager are built lazily and cached in the shared instance that
 * getInstance returns, and both find methods reuse them. closeEMF discards both, so the next
 * lookup rebuilds them from the configuration as it stands then. Entity lookups run JPQL with left
 * joins over the entity's item links, codesets and keys and return the first row or null. The
 * two-parameter lookup then fills in missing item models for items 900000 to 999999 from
 * dictionary 1996, and checkDBState probes the connection and maps H2 error codes to a state.
 */
package de.jalsano.adis.datadictionary

import de.jalsano.adis.datadictionary.model.EntityModel
import de.jalsano.adis.datadictionary.model.ItemModel
import de.jalsano.adis.usersettings.ActiveConfiguration
import de.jalsano.adis.usersettings.Settings

import javax.persistence.EntityManager
import javax.persistence.EntityManagerFactory
import javax.persistence.Persistence
import javax.persistence.PersistenceException

import org.apache.log4j.Logger
import org.eclipse.persistence.config.HintValues
import org.eclipse.persistence.config.QueryHints

class DataDictionaryDatabase implements DataDictionaryService {

    private static final Logger logger = Logger.getLogger(DataDictionaryDatabase.class)

    private EntityManagerFactory emf = null
    private EntityManager em = null
    /**
     * Set on the first getInstance call and kept from then on.
     */
    private static DataDictionaryDatabase singleton
    /**
     * The left joins let an entity without item links, codesets or keys still match. Only entity
     * is selected, so the joins can repeat it across rows, and the callers cap the result with
     * setMaxResults(1).
     */
    private static final String FIND_UNIQUE_ENTITY_MODEL_QUERY_BY_2_PARAMS = "SELECT entity " +
            "FROM EntityModel AS entity " +
            "LEFT JOIN entity.ddeddiModelList ddeddis " +
            "LEFT JOIN ddeddis.itemModel item " +
            "LEFT JOIN item.codeSetModel codeSet " +
            "LEFT JOIN codeSet.keyModelSet keys " +
            "WHERE entity.dataDict=:dataDict and entity.entity=:entityNr"
    /**
     * Filters on the entity number alone, so a matching entity from any dictionary may come first,
     * since there is no ORDER BY.
     */
    private static final String FIND_FIRST_ENTITY_MODEL_BY_1_PARAM_QUERY = "SELECT entity " +
            "FROM EntityModel AS entity " +
            "LEFT JOIN entity.ddeddiModelList ddeddis " +
            "LEFT JOIN ddeddis.itemModel item " +
            "LEFT JOIN item.codeSetModel codeSet " +
            "LEFT JOIN codeSet.keyModelSet keys " +
            "WHERE entity.entity=:entityNr"
    private static final String FIND_ITEM_MODEL_BY_2_PARAM_QUERY = "SELECT item " +
            "FROM ItemModel AS item " +
            "LEFT JOIN item.codeSetModel codeSet " +
            "LEFT JOIN codeSet.keyModelSet keys " +
            "WHERE item.item=:itemNr AND item.dataDict=:dataDict"

    /**
     * The factory is built once, and the settings read here stay in effect until closeEMF clears
     * it. The user falls back to "SA" when the setting resolves to null or is empty.
     */
    private def getEMF(){
        if (emf == null){

            String user = !ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER) ? "SA" : ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DDCredentials.KEY_DD_USER)
            String pass = (ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS) == null) ? "" : ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_DDCredentials.KEY_DD_PASS)

            def config = [
                    "javax.persistence.jdbc.driver"   : "org.h2.Driver",
                    "javax.persistence.jdbc.url"      : ActiveConfiguration.instance.resolveStringForKey(Settings.KeyFor_Database.KEY_JDBC_URL),
                    "javax.persistence.jdbc.user"     : user,
                    "javax.persistence.jdbc.password" : pass,
                    "eclipselink.logging.level"       : "OFF",
                    "eclipselink.ddl-generation"      : "none",
                    "eclipselink.flush-clear.cache"   : "Drop", // drop the cache on flush/clear
                    "eclipselink.cache.shared.default": "false" // disable the shared object cache
            ]

            // The map is passed at creation, so its JDBC and cache settings apply to every manager
            // made from this factory.
            emf = Persistence.createEntityManagerFactory( "de.jalsano.datadictionary", config )
        }

        return emf
    }

    /**
     * The single manager returned here is shared by both find methods and is closed only by
     * closeEMF.
     */
    private def getEM(){
        if (em == null)
            em = getEMF().createEntityManager()

        return em
    }


    /**
     * This method search for the given data dictionary and the given entity number
     * @param dataDict the data dictionary
     * @param entityNr the entity number
     * @return if no result was found a null object, otherwise the EntityModel
     */
    public EntityModel findUniqueEntityModelBy(String dataDict, Integer entityNr){

        EntityManager em = getEM()
        List resultList = null

        // Exceptions are printed and swallowed, which leaves resultList null, so a failed query
        // returns null just like no match.
        try {
            resultList = em.createQuery(FIND_UNIQUE_ENTITY_MODEL_QUERY_BY_2_PARAMS, EntityModel.class)
            .setParameter("dataDict", dataDict)
            .setParameter("entityNr", entityNr)
            .setHint(QueryHints.READ_ONLY, HintValues.TRUE)
            .setHint(QueryHints.JDBC_FETCH_SIZE, 1)
            .setMaxResults(1)
            .getResultList()

        } catch (Exception e) {

            e.printStackTrace()

        }

        if (resultList == null || resultList.isEmpty())
            return null

        logger.debug("Query result size : ${resultList.size()}")

        // Changes the loaded entity in place. For example, a link with item 950123 and no item
        // model is looked up with itemNr 950123 and dataDict "1996", while items 899999 or 1000000
        // are left alone. The closure's return values are ignored by each.
        resultList.get(0).ddeddiModelList.each {

            if (it.itemModel == null && it.item >= 900000 && it.item <= 999999){
                /*
                * Items in this range without an item model are looked up
                * in data dictionary 1996
                */
                List itemList = null

                try {

                    itemList = em.createQuery(FIND_ITEM_MODEL_BY_2_PARAM_QUERY, ItemModel.class)
                            .setParameter("itemNr", it.item)
                            .setParameter("dataDict", "1996")
                            .setHint(QueryHints.READ_ONLY, HintValues.TRUE)
                            .setHint(QueryHints.JDBC_FETCH_SIZE, 1)
                            .setMaxResults(1)
                            .getResultList()

                } catch (Exception e) {

                    e.printStackTrace()

                }

                // If the lookup threw or found nothing, the link's item model stays null.
                return it.itemModel = (itemList != null && itemList.size() != 0) ? itemList.get(0) : null

            } else {
                return null
            }
        }

        return resultList.get(0)
    }

    /**
     * Works like findUniqueEntityModelBy but matches on the entity number alone and does not do
     * the dictionary-1996 item fallback.
     */
    public EntityModel findFirstEntityModelBy(Integer entityNr){

        EntityManager em = getEM()
        List resultList = null

        try {
            resultList = em.createQuery(FIND_FIRST_ENTITY_MODEL_BY_1_PARAM_QUERY, EntityModel.class)
                    .setParameter("entityNr", entityNr)
                    .setHint(QueryHints.READ_ONLY, HintValues.TRUE)
                    .setHint(QueryHints.JDBC_FETCH_SIZE, 1)
                    .setMaxResults(1)
                    .getResultList()

        }catch (Exception e){

            e.printStackTrace()

        }

        if (resultList == null || resultList.isEmpty())
            return null

        logger.debug("Query find first entity result size : ${resultList.size()} für entityNr : $entityNr")

        return resultList.get(0)
    }

    /**
     * Opens its own manager from the factory rather than the cached one, and closes it afterwards.
     * Only PersistenceException is caught, and any other exception propagates to the caller.
     */
    DataDictionaryService.DBState checkDBState(){
        DataDictionaryService.DBState state = DataDictionaryService.DBState.OK
        EntityManager em = null

        try{
            em = getEMF().createEntityManager()

            em.createNativeQuery("SELECT * FROM DATADICT").getResultList()
        }
        catch (PersistenceException e){

            // The codes are matched as text in the exception message, in this order, and the first
            // match wins. For example, a message containing "Error Code: 90013" gives NOT_FOUND.
            if (e.getMessage().contains("Error Code: 28000")){
                logger.error("Wrong username and password combination")
                state = DataDictionaryService.DBState.WRONG_CREDENTIALS
            } else

            if (e.getMessage().contains("Error Code: 90013")){
                logger.error("Database not found")
                state = DataDictionaryService.DBState.NOT_FOUND
            } else

            if (e.getMessage().contains("Error Code: 90040")){
                logger.error("Admin rights are required for this operation")
                state = DataDictionaryService.DBState.MISSING_PRIVILEGES
            } else {
                logger.error("Unknown error while connecting to the database")
                state = DataDictionaryService.DBState.UNKNOWN_ERROR
            }

        }
        finally {
            em?.close()
        }

        return state
    }

    /**
     * Closes the manager before its factory and nulls both, so getEM and getEMF rebuild them with
     * freshly resolved settings. While emf is null, the cached manager is left as it is.
     */
    void closeEMF(){

        if (emf != null){

            if (em != null) {
                em.close()
                em = null
            }

            emf.close()
            emf = null
        }
    }

    /**
     * Creates the instance on the first call, and that instance then owns the cached factory and
     * manager.
     */
    static DataDictionaryService getInstance(){
        if (singleton == null) {
            singleton = new DataDictionaryDatabase()
        }

        return singleton
    }
}
