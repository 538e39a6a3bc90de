// The globals Node.js provides: declarations only.
var global = this;
var process = {
  argv: [], env: {}, execPath: "", pid: 0, platform: "", version: "", versions: {}, stdin: {}, stdout: {}, stderr: {},
  cwd: function() {}, chdir: function(directory) {}, exit: function(code) {}, nextTick: function(callback) {},
  on: function(event, listener) {}
};
var console = {
  log: function(data) {}, info: function(data) {}, warn: function(data) {}, error: function(data) {},
  dir: function(obj) {}, time: function(label) {}, timeEnd: function(label) {}, trace: function(label) {}
};
function Buffer(arg, encoding) {}
Buffer.isBuffer = function(obj) {};
Buffer.byteLength = function(string, encoding) {};
Buffer.concat = function(list, totalLength) {};
function require(id) {}
require.resolve = function(request) {};
require.cache = {};
var module = {exports: {}, id: "", filename: "", loaded: false, parent: null, children: []};
var exports = module.exports;
var __filename = "";
var __dirname = "";
function setTimeout(callback, delay) {}
function clearTimeout(timeout) {}
function setInterval(callback, delay) {}
function clearInterval(interval) {}
function setImmediate(callback) {}
function clearImmediate(immediate) {}
