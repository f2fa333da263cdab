/* Consent SDK script of the backend stand-in: the app puts it before each snippet it runs in the
   notice page (window.setCSConfiguration, window.setPreference, sdk_injectStyle, closeNotice). */
window.csConfiguration = window.csConfiguration || {};
window.setCSConfiguration = function (cfg) { window.csConfiguration = cfg; gartetro_sdk.emit('csready'); };
window.setPreference = function (pref) {
  var box = document.getElementById('vendors');
  if (box && pref && pref.purposeConsents) { box.checked = pref.purposeConsents.charAt(0) === '1'; }
};
window.sdk_injectStyle = function (css) {
  var s = document.createElement('style'); s.textContent = css; document.head.appendChild(s);
};
window.closeNotice = function () { document.body.innerHTML = ''; };
/* The answer in the IAB TCF v2 keys the app stores; one purpose string for all ten purposes. */
window.sdk_answer = function (accept) {
  var bits = accept ? '1111111111' : '0000000000';
  gartetro_sdk.emit('onPreferenceExpressed', JSON.stringify({
    tcString: accept ? 'CP624AcceptAll' : 'CP624RejectAll', gdprApplies: true, cmpSdkId: 624,
    cmpSdkVersion: 1, policyVersion: 4, publisherCC: 'IT', purposeOneTreatment: false,
    useNonStandardStacks: false, vendorConsents: accept ? '1' : '0', vendorLegitimateInterests: '',
    purposeConsents: bits, purposeLegitimateInterests: '', specialFeaturesOptIns: '',
    publisherConsent: bits, publisherLegitimateInterests: '', publisherCustomPurposesConsents: '',
    publisherCustomPurposesLegitimateInterests: '', publisherRestrictions: {}
  }));
};
