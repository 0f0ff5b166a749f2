package posti.mobile.postimobile.models;

/**
 * Posted on the default EventBus when RemoteConfig has saved a changed app list. It carries no
 * data: subscribers read the list again through RemoteConfig.getApplicationList.
 */
public class ExtraApplicationsUpdatedEvent {
}
