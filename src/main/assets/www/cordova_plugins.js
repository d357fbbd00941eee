cordova.define('cordova/plugin_list', function(require, exports, module) {
    // The page calls the native plugins through cordova.exec; no JavaScript plugin modules are installed.
    module.exports = [];
    module.exports.metadata = {};
});
