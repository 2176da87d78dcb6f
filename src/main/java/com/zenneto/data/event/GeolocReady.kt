package com.zenneto.data.event

/**
 * EventBus event: a position is stored and can be read through LocationUtils.
 */
class GeolocReady
