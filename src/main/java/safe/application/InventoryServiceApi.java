package safe.application;

/**
 * Device information through SAFE.
 */
public interface InventoryServiceApi
{
    String getSerialNumber() throws ServiceException;
}
